package com.elrino.luckytool.ui.compose

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Reads and drives the composed windows of the app under Robolectric (dialogs and popups included). */
object Screen {

    /**
     * Runs the main looper for at least a settle time, then until [done] holds, letting IO work finish in between.
     * The clock moves in 16 ms frames and each frame runs a bounded number of tasks: an open popup polls its
     * position every frame, so the looper is never idle while one shows.
     */
    fun idle(done: () -> Boolean = { true }) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3000) { frame ->
            var tasks = 0
            while (!looper.isIdle && tasks++ < 200) looper.runOneTask()
            if (frame >= 40 && done()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            Thread.sleep(5)
        }
        error("screen never reached the awaited state")
    }

    fun nodes(): List<SemanticsNode> {
        val wm = WindowManagerGlobal.getInstance()
        return wm.viewRootNames.mapNotNull { wm.getRootView(it) }.flatMap(::composeRoots).flatMap {
            it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true, skipDeactivatedNodes = true)
        }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (c in 0 until view.childCount) addAll(composeRoots(view.getChildAt(c)))
    }

    fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    fun withText(text: String): SemanticsNode? = nodes().firstOrNull { text in it.texts() }

    /** Taps the first node showing [text] (or described by it), or its nearest tappable parent. */
    fun click(text: String) {
        val node = withText(text)
            ?: nodes().firstOrNull { text in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            ?: error("nothing shows \"$text\"")
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: error("\"$text\" cannot be tapped")
        idle()
    }

    /** Types [text] into the first editable field: in place of its text, or [atCursor] as a keyboard does. */
    fun type(text: String, atCursor: Boolean = false) {
        val action = if (atCursor) SemanticsActions.InsertTextAtCursor else SemanticsActions.SetText
        val field = nodes().first { it.config.getOrNull(action) != null }
        field.config[action].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Moves the first slider to [value], as a release there would. */
    fun slide(value: Float) {
        val slider = nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        slider.config[SemanticsActions.SetProgress].action!!.invoke(value)
        idle()
    }
}
