package com.elrino.luckytool.ui

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.activity.MainActivity
import com.elrino.luckytool.ui.compose.FunctionRequest
import com.elrino.luckytool.ui.compose.Screen
import com.elrino.luckytool.ui.compose.Screen.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/** The main window (APP-1, APP-8, APP-9, APP-11 app permissions): tabs, routes, a theme change and the UI-mode switch, driven as a user drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainShellTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var earlierWindows: Set<String>

    @Before
    fun start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE).edit().clear().commit()
        ShadowEnvironment.addExternalDir("sdcard")
        earlierWindows = WindowManagerGlobal.getInstance().viewRootNames.toSet()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        Screen.idle()
    }

    @After
    fun finish() {
        controller.pause().stop().destroy()
    }

    /**
     * One window for the whole walk: a second MainActivity in the same Robolectric process does not
     * get its pager animated.
     */
    @Test
    fun tabsRoutesThemeChangeAndUiMode() {
        // Other -> App permissions reads each permission on the phone's storage; a missing one's grant starts the system's page.
        click(str(R.string.nav_other))
        click(str(R.string.app_permission))
        waitFor { str(R.string.install_app_permission) in it && str(R.string.app_permission_denied) in it }
        click(str(R.string.app_permission_action_grant))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        back()

        // The bar switches the pager to the Settings tab, whose theme row pushes the theme screen.
        click(str(R.string.nav_setting))
        waitFor { it.containsAll(listOf(str(R.string.settings_theme), str(R.string.nav_log))) }
        click(str(R.string.settings_theme))
        waitFor { str(R.string.settings_monet) in it }
        // A change on the theme screen applies at once: the floating bar (icons only) replaces the
        // docked bar with its labels.
        click(str(R.string.settings_floating_bottom_bar))
        // Back pops the theme screen and shows the Settings tab again.
        back()
        waitFor { str(R.string.settings_theme) in it && str(R.string.settings_monet) !in it && str(R.string.nav_log) !in it }

        // A page request from outside opens that page and is consumed.
        activity.functionNavRequests.value = FunctionRequest("battery_info", null)
        waitFor { "Battery Info" in it }
        assertNull(activity.functionNavRequests.value)
        back()
        waitFor { "Battery Info" !in it }

        // The UI-mode row switches the whole shell at once: Material with the floating bar draws the
        // Material pill and its sliding indicator.
        click(str(R.string.settings_ui_mode))
        click("Material")
        click(str(android.R.string.ok))
        layout()
        assertEquals("Material", activity.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE).getString("ui_mode", null))
        Screen.idle { nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "materialFloatingIndicator" } }
    }

    private fun str(res: Int) = activity.getString(res)

    /** Windows opened since this test began (the activity's, its dialogs' and popups'): earlier tests may leave theirs. */
    private fun nodes(): List<SemanticsNode> {
        val wm = WindowManagerGlobal.getInstance()
        return wm.viewRootNames.filter { it !in earlierWindows }.mapNotNull { wm.getRootView(it) }
            .flatMap(::roots).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true, skipDeactivatedNodes = true) }
    }

    private fun texts() = nodes().flatMap { it.texts() }

    /** Runs the screen until the texts on it satisfy [done]; fails when they never do. */
    private fun waitFor(done: (List<String>) -> Boolean) = Screen.idle { done(texts()) }

    private fun click(text: String) {
        var node: SemanticsNode? = nodes().first { text in it.texts() }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!()
        Screen.idle()
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        layout()
    }

    /** Robolectric draws nothing, and a change that keeps the window's size is laid out only when drawn. */
    private fun layout() {
        Screen.idle()
        roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
        Screen.idle()
    }

    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }
}
