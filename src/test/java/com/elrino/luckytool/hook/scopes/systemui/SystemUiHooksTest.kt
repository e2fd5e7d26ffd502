package com.elrino.luckytool.hook.scopes.systemui

import android.content.ContextWrapper
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.android.systemui.statusbar.phone.DarkIconManager
import com.android.systemui.statusbar.phone.PhoneStatusBarView
import com.elrino.luckytool.hook.ModuleProcess
import com.elrino.luckytool.utils.sendPrefsValue
import io.github.libxposed.host.XposedHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SystemUiHooksTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun exit() = ModuleProcess.exitAll()

    /** The icon order turned on with [left] and [right] saved, then SystemUI loaded: the hooker's static field [name]. */
    private fun loadIconOrder(left: String, right: String): (name: String) -> Any? {
        XposedHost.connectService()
        sendPrefsValue(app, "", "statusbar_icon_order_enabled", true)
        sendPrefsValue(app, "", "statusbar_icon_order_left", left)
        sendPrefsValue(app, "", "statusbar_icon_order_right", right)
        val order = ModuleProcess("com.android.systemui").load("com.android.systemui")
            .moduleClass("com.elrino.luckytool.hook.scopes.systemui.StatusBarIconOrder")
        return { name -> order.getDeclaredField(name).apply { isAccessible = true }.get(null) }
    }

    @Test
    fun statusBarOrderIsParsedAndEachAnchorSitsOnOneSide() {
        val side = loadIconOrder(" wifi, ,battery,wifi,clock", "notifications,clock")

        // Trimmed, blanks and repeats dropped; the clock listed on both sides stays left.
        assertEquals(listOf("wifi", "battery", "clock"), side("leftOrder"))
        assertEquals(listOf("notifications"), side("rightOrder"))
        // A right side pushed live takes the clock; notifications, now on no side, go to the left end.
        sendPrefsValue(app, "com.android.systemui", "statusbar_icon_order_right", "clock,mobile")
        ModuleProcess.idle()
        assertEquals(listOf("wifi", "battery", "notifications"), side("leftOrder"))
        assertEquals(listOf("clock", "mobile"), side("rightOrder"))
    }

    @Test
    fun inflationsSecondApplyKeepsEachSidesOrder() {
        val field = loadIconOrder("notifications", "clock")
        fun segments(name: String) = field(name) as Array<*>
        // SystemUI's view ids, by name: each view's id is its place in this list plus one.
        val names = listOf("status_bar_start_side_except_heads_up", "clock_for_fake",
            "status_bar_start_side_content_for_fake", "system_icons", "statusIcons")
        val context = object : ContextWrapper(app) {
            val ids = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getIdentifier(name: String, defType: String?, defPackage: String?) = names.indexOf(name) + 1
            }
            override fun getResources() = ids
        }
        val (startSide, clock, notifications, systemIcons, statusIcons) = names.map { name ->
            LinearLayout(context).apply { id = names.indexOf(name) + 1 }
        }
        // The start side ends with a view that is no anchor, as SystemUI's call chip.
        val chip = View(context)
        listOf(clock, notifications, chip).forEach(startSide::addView)
        systemIcons.addView(statusIcons)
        val bar = PhoneStatusBarView(context).apply { addView(startSide); addView(systemIcons) }
        XposedHost.newInstance(DarkIconManager::class.java.constructors.single(), statusIcons, null, null, null, null, null, null)

        // onFinishInflate applies at once and posts a second apply; the order stays after both.
        XposedHost.invoke(PhoneStatusBarView::class.java.getDeclaredMethod("onFinishInflate"), bar)
        ModuleProcess.idle()
        fun children(group: ViewGroup) = (0 until group.childCount).map(group::getChildAt)
        val left = segments("leftSegGroups")
        assertEquals(listOf(left[0], notifications, left[1], chip), children(startSide))
        assertEquals(listOf(segments("rightSegGroups")[0], clock, statusIcons), children(systemIcons))
    }

    @Test
    fun rotateButtonScalesByTheClampedPercent() {
        assertEquals(90, CustomRotateScreenButtonSize.scaledDiameter(120, 75))
        assertEquals(68, CustomRotateScreenButtonSize.scaledDiameter(90, 75))
        assertEquals(50, CustomRotateScreenButtonSize.scaledDiameter(100, 10))
        assertEquals(100, CustomRotateScreenButtonSize.scaledDiameter(100, 150))
        assertEquals(1, CustomRotateScreenButtonSize.scaledDiameter(1, 50))
    }
}
