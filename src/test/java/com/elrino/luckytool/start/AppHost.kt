package com.elrino.luckytool.start

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.activity.MainActivity
import com.elrino.luckytool.ui.compose.FunctionRequest
import com.elrino.luckytool.ui.compose.Screen
import io.github.libxposed.host.XposedHost
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress

/**
 * The app's start under Robolectric, the app's host here: launches [MainActivity] as the launcher
 * does, then follows the command line (`--page <key>` opens a page through the activity's own page
 * requests, `--tap <text>` taps the first node showing that text or described by it, `--type <text>` types into the
 * first editable field, `--wait <text>` waits until a window shows it, `--framework` connects the framework's service
 * first), prints the texts of every window (dialogs included), the activities started and the apps force-stopped, and writes
 * `target/start/screen.png` (each other window beside it as `screen-<n>.png`).
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        // Robolectric loads AppHost again in its own class loader: the arguments cross as a system property.
        System.setProperty(AppHost.ARGS, args.joinToString("\u0000"))
        val result = JUnitCore.runClasses(AppHost::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppHost {
    companion object {
        const val ARGS = "app.start.args"
    }

    private val args = System.getProperty(ARGS).orEmpty().split('\u0000').filter { it.isNotEmpty() }

    @Test
    fun start() {
        // The phone: the apps in the module's scope are installed, as on a ColorOS phone ("android" is the system).
        val app = RuntimeEnvironment.getApplication()
        val scopeApps = app.resources.getStringArray(R.array.xposed_scope).filter { it != "android" }
        scopeApps.forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = name.substringAfterLast('.') }
            })
        }
        // The phone's shared storage, which the all-files access check reads, and its Wi-Fi connection (a LAN address).
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().apply {
            shadowOf(this).setInetAddress(InetAddress.getByName("192.168.1.20"))
        })
        // A phone where the module is enabled: the framework connects the module app to its service.
        if ("--framework" in args) XposedHost.connectService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.idle()
        var i = 0
        while (i < args.size) {
            when (args[i]) {
                "--page" -> activity.functionNavRequests.value = FunctionRequest(args[++i], null)
                "--tap" -> tap(args[++i])
                // Maven drops an empty argument: `--type` followed by another option (or nothing) clears the field.
                "--type" -> Screen.type(args.getOrNull(i + 1)?.takeUnless { it.startsWith("--") }?.also { i++ }.orEmpty())
                // Up to four times Screen.idle's span: a launcher that never answers fails after six rounds of 5 s.
                "--wait" -> args[++i].let { text ->
                    (1..4).firstOrNull { runCatching { Screen.idle { texts().any { it.contains(text, ignoreCase = true) } } }.isSuccess }
                        ?: error("no window showed \"$text\"")
                }
            }
            i++
            Screen.idle()
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("started: $it") }
        }
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        scopeApps.filter(activityManager::isPackageForceStopped).forEach { println("force-stopped: $it") }
        println("== on screen ==")
        texts().forEach(::println)
        val wm = WindowManagerGlobal.getInstance()
        val others = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it != activity.window.decorView }
        (listOf(activity.window.decorView) + others).forEachIndexed { n, root ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(if (n == 0) "target/start/screen.png" else "target/start/screen-$n.png").apply { parentFile?.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${png.absolutePath}")
        }
    }

    /**
     * Every composed window's nodes, dialogs included. Robolectric draws nothing, and Compose lays out a change that
     * keeps the window size only when drawn, so the roots are laid out first.
     */
    private fun nodes(): List<SemanticsNode> {
        val wm = WindowManagerGlobal.getInstance()
        wm.viewRootNames.mapNotNull { wm.getRootView(it) }.forEach { layout(it) }
        return Screen.nodes()
    }

    private fun layout(view: View) {
        if (view is ViewRootForTest) view.measureAndLayoutForTest()
        if (view is ViewGroup) for (c in 0 until view.childCount) layout(view.getChildAt(c))
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) }

    private fun texts(): List<String> = nodes().flatMap { it.texts() }.filter { it.isNotBlank() }

    /** The node showing [text] exactly, else described by it, else showing it in part; a page that loads is waited for. */
    private fun tap(text: String) {
        val find = {
            nodes().firstOrNull { n -> n.texts().any { it == text } }
                ?: nodes().firstOrNull { n -> text in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
                ?: nodes().firstOrNull { n -> n.texts().any { it.contains(text, ignoreCase = true) } }
        }
        runCatching { Screen.idle { find() != null } }
        val node = find() ?: error("nothing on screen shows \"$text\"")
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        val action = target?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("\"$text\" cannot be tapped")
        println("tap: $text")
        action()
    }
}
