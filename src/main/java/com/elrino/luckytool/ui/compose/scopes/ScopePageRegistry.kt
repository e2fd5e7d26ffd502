package com.elrino.luckytool.ui.compose.scopes

import android.content.Context
import android.content.pm.PackageManager
import com.elrino.luckytool.ui.compose.FunctionPageData
import com.elrino.luckytool.ui.compose.TreeRow
import com.elrino.luckytool.ui.compose.components.PrefIndexItem
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.ui.compose.scopes.apps.HeytapBrowserPage
import com.elrino.luckytool.ui.compose.scopes.apps.OplusKeyboardPage
import com.elrino.luckytool.ui.compose.scopes.apps.OplusMetisPage
import com.elrino.luckytool.ui.compose.scopes.apps.PermissionControllerPage
import com.elrino.luckytool.ui.compose.scopes.related.CorePatchPage
import com.elrino.luckytool.ui.compose.scopes.related.LauncherBackupPage
import com.elrino.luckytool.ui.compose.scopes.related.SoundRelatedPage
import com.elrino.luckytool.ui.compose.scopes.statusbar.StatusBarControlCenterPage
import com.elrino.luckytool.ui.compose.scopes.statusbar.StatusBarIconOrderPage
import com.elrino.luckytool.ui.compose.scopes.statusbar.StatusBarNotifyPage
import com.elrino.luckytool.ui.compose.special.AppPermissionPage
import com.elrino.luckytool.ui.compose.special.BatteryInfoPage
import com.elrino.luckytool.ui.compose.special.DarkModePage
import com.elrino.luckytool.ui.compose.special.ExtraDimPage
import com.elrino.luckytool.ui.compose.special.HideAppIntentPage
import com.elrino.luckytool.ui.compose.special.MemcConfigPage
import com.elrino.luckytool.ui.compose.special.ZoomWindowPage
import com.elrino.luckytool.utils.PrefState

/**
 * 全部作用域页面的登记处：按 pageKey 查找、功能树顺序、搜索索引与可达性。
 * 有 scopes 的页面进功能树（[treeOrder]），没有的是"其他"页里的工具页。
 */
object ScopePageRegistry {

    /** Registry order: the search lists its hits page by page in this order. */
    private val specs: List<ScopePageSpec> by lazy {
        listOf(
            StatusBarIconOrderPage.spec,
            StatusBarRelatedPage.spec,
            StatusBarControlCenterPage.spec,
            StatusBarNotifyPage.spec,
            SoundRelatedPage.spec,
            LauncherBackupPage.spec,
            OplusMetisPage.spec,
            HeytapBrowserPage.spec,
            OplusKeyboardPage.spec,
            PermissionControllerPage.spec,
            CorePatchPage.spec,
            DarkModePage.spec,
            HideAppIntentPage.spec,
            ZoomWindowPage.spec,
            MemcConfigPage.spec,
            ExtraDimPage.spec,
            AppPermissionPage.spec,
            BatteryInfoPage.spec,
        )
    }

    /** 功能树中各页的顺序。 */
    val treeOrder: List<String> = listOf(
        "statusbar_icon_order",
        "statusbar_related",
        "statusbar_control_center",
        "statusbar_notify",
        "sound_related",
        "launcher_backup",
        "oplus_metis",
        "heytap_browser",
        "oplus_keyboard",
        "permission_controller",
        "corepatch",
        "dark_mode",
    )

    /** page 项的目标名 → pageKey；目标名就是页面的 pageKey。 */
    val pageTargetMap: Map<String, String> by lazy { specs.associate { it.pageKey to it.pageKey } }

    fun all(): List<ScopePageSpec> = specs

    fun get(key: String): ScopePageSpec? = specs.firstOrNull { it.pageKey == key }

    /** 功能树的节点（即树的各行），同一份快照也供搜索使用。 */
    fun buildTreeNodes(context: Context): List<TreeRow> = FunctionPageData.buildSnapshot(context).rows

    /** 工具页（无 scopes）总在；否则至少装有一个作用应用。 */
    fun isScopeAppPresent(context: Context, spec: ScopePageSpec): Boolean =
        spec.scopes.isEmpty() || spec.scopes.any { isInstalled(context, it) }

    /** 不组合界面，只执行一遍 DSL 收集带搜索键的项。 */
    fun buildIndex(context: Context, spec: ScopePageSpec): List<PrefIndexItem> {
        val builder = PrefScopeBuilder(PrefState.of(context, spec.prefsName))
        builder.context = context.applicationContext
        builder.beginBuild()
        spec.prefs(builder)
        return builder.snapshotIndex()
    }

    fun isPageReachable(context: Context, key: String): Boolean {
        val spec = get(key) ?: return false
        return spec.isVisible(context) && isScopeAppPresent(context, spec)
    }

    private fun isInstalled(context: Context, packName: String): Boolean = try {
        context.packageManager.getPackageInfo(packName, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }
}
