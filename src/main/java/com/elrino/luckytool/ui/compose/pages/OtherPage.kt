/*
 * Builds the page listing every registered page that has no scopes, followed by a remote ADB row,
 * plus a top-bar action for dex re-optimisation of the scoped apps. The page list is built once
 * per context from ScopePageRegistry, and each row is given its key and title while onOpenPage
 * goes to the list as its navigation callback. Two boolean flags held in composition decide
 * whether the ADB and optimise dialogs are drawn below the scaffold, and each dialog clears its
 * own flag when dismissed.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.IAdbDebugController
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.AdbDebugDialog
import com.elrino.luckytool.ui.compose.components.OtherTopBarActions
import com.elrino.luckytool.ui.compose.components.material.MaterialPageScaffold
import com.elrino.luckytool.ui.compose.pageTitle
import com.elrino.luckytool.ui.compose.scopes.ScopePageRegistry
import com.elrino.luckytool.utils.PrefState
import com.elrino.luckytool.utils.RestartMenuUtils

/**
 * 其他页：不作用于任何被 hook 应用的工具页（作用域为空的页面），远程 ADB 调试，
 * 以及顶栏的“优化应用”（重新优化作用域应用的 dex）。
 * [adbController] 为主界面创建的 ADB 控制器（手机上需特权助手的权限）；为 null 时 ADB 对话框不显示。
 */
@Composable
fun OtherPage(
    adbController: IAdbDebugController?,
    onOpenPage: (pageKey: String, title: String) -> Unit,
) {
    val context = LocalContext.current
    val otherPrefs = remember { PrefState.of(context, "OtherPrefs") }
    // Keyed on context, so the filter and the isVisible checks run again only when the context
    // changes, not on every recomposition.
    val pages = remember(context) {
        ScopePageRegistry.all()
            .filter { it.scopes.isEmpty() && it.isVisible(context) }
            .map { it.pageKey to pageTitle(context, it) }
    }
    var showAdb by remember { mutableStateOf(false) }
    var showOptimize by remember { mutableStateOf(false) }
    val adbTitle = stringResource(R.string.remote_adb_debug_title)

    MaterialPageScaffold(
        title = stringResource(R.string.nav_other),
        actions = { OtherTopBarActions(onOptimize = { showOptimize = true }) },
    ) { innerPadding ->
        PageScopeScreen(innerPadding, otherPrefs, onNavigate = onOpenPage) {
            // Rows keep the registry's order, and the ADB row is added after them behind the group
            // call.
            pages.forEach { (key, title) -> page(title = title, target = key) }
            group()
            click(title = adbTitle, onClick = { showAdb = true })
        }
    }

    // With a null controller the flag is reset during this same composition, so the dialog is not
    // requested again on the next pass.
    if (showAdb) {
        // The dialog draws nothing without a controller, so the flag is cleared here in that case.
        if (adbController == null) showAdb = false
        AdbDebugDialog(otherPrefs = otherPrefs, controller = adbController, onDismiss = { showAdb = false })
    }
    if (showOptimize) {
        // The scoped package list is read from the xposed_scope string array resource on each
        // composition while this dialog is shown.
        RestartMenuUtils.ReOptimizeDexDialog(stringArrayResource(R.array.xposed_scope), onDismissRequest = { showOptimize = false })
    }
}
