/*
 * Places the shared preference list inside a scaffold's padding and offers a deferred
 * single-choice dialog for setting and theme rows. PageScopeScreen branches on the current UiMode:
 * in Miuix it zeroes the top padding and passes that value through LocalScopeTopInset instead, and
 * otherwise it applies the padding unchanged. A row's click builds a PendingChoice, the page keeps
 * it in state, and PendingChoiceDialog draws it until onDismiss clears that state.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.ui.compose.components.ChoiceItem
import com.elrino.luckytool.ui.compose.components.LocalScopeTopInset
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.ui.compose.components.ScopeScreen
import com.elrino.luckytool.ui.compose.components.SingleChoiceDialog
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PrefState

/**
 * 设置、主题与其他页共用：把设置列表 [ScopeScreen] 放进页面脚手架的 [innerPadding] 内。
 * Miuix 下顶部内边距不作为 padding，而经 LocalScopeTopInset 交给列表，使列表可滚到顶部栏下方。
 */
@Composable
internal fun PageScopeScreen(
    innerPadding: PaddingValues,
    state: PrefState,
    onNavigate: ((pageKey: String, title: String) -> Unit)? = null,
    content: PrefScopeBuilder.() -> Unit,
) {
    // Read here because the start and end padding depend on whether the layout runs left-to-right
    // or right-to-left.
    val layoutDirection = LocalLayoutDirection.current
    if (LocalUiMode.current == UiMode.Miuix) {
        // Only the top inset is moved into the composition local; start, end and bottom are still
        // applied as padding below.
        CompositionLocalProvider(LocalScopeTopInset provides innerPadding.calculateTopPadding()) {
            ScopeScreen(
                state = state,
                modifier = Modifier.fillMaxSize().padding(
                    start = innerPadding.calculateStartPadding(layoutDirection),
                    top = 0.dp,
                    end = innerPadding.calculateEndPadding(layoutDirection),
                    bottom = innerPadding.calculateBottomPadding(),
                ),
                onNavigate = onNavigate,
                content = content,
            )
        }
    } else {
        // All four sides of innerPadding apply here, so the list begins below the top bar.
        ScopeScreen(state = state, modifier = Modifier.fillMaxSize().padding(innerPadding), onNavigate = onNavigate, content = content)
    }
}

/** 设置页与主题页的单选项：点按行时记下，由 [PendingChoiceDialog] 显示，确定后经 [onConfirm] 写入。 */
internal class PendingChoice(
    val title: String,
    val items: List<ChoiceItem>,
    val selectedKey: String,
    val onConfirm: (key: String) -> Unit,
)

/** 显示 [choice] 的单选对话框；为 null 时不显示。确定或取消都经 [onDismiss] 关闭。 */
@Composable
internal fun PendingChoiceDialog(choice: PendingChoice?, onDismiss: () -> Unit) {
    /**
     * With null the function returns before any dialog is composed, so clearing the caller's state
     * is what hides it.
     */
    if (choice == null) return
    /**
     * Confirming closes the dialog first and then runs the stored callback with the chosen key,
     * while cancelling only calls onDismiss, so nothing is written.
     */
    SingleChoiceDialog(
        title = choice.title,
        items = choice.items,
        selectedKey = choice.selectedKey,
        onDismiss = onDismiss,
        onConfirm = { key ->
            onDismiss()
            choice.onConfirm(key)
        },
    )
}
