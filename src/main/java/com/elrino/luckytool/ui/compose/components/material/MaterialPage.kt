/*
 * Builds page scaffolds that show either a Material 3 large flexible top bar or a Miuix top bar,
 * depending on LocalUiMode, and works out bottom padding that accounts for the system bars and a
 * host bottom bar. MaterialPageScaffold keeps one top bar state for each mode. When the mode
 * changes, it copies the old bar's collapsed fraction and content offset into pendingPosition. A
 * size-change modifier on the new bar writes those values back once the new bar's height limit is
 * known. Page content is wrapped in movableContentOf, so its state moves over when the scaffold is
 * swapped. The two composition locals feed materialBottomInset and the Material content insets.
 */
package com.elrino.luckytool.ui.compose.components.material

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LargeFlexibleTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.ui.theme.LocalUiMode

import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Back

/** 是否存在底部导航栏。 */
val LocalBottomBarPresent = staticCompositionLocalOf { false }

/** 宿主传入的额外底部安全区高度。 */
val LocalShellBottomInset = staticCompositionLocalOf { 0.dp }

/** 计算以传入底部内边距为基础与系统或底部栏 Inset 兼容后的最终内边距。 */
@Composable
fun materialBottomInset(base: Dp = 16.dp): Dp {
    // The navigation bar and caption bar bottom paddings are added only when no bottom bar is
    // present. With base 16, navigation 24, caption 0 and shell 8, the result is 48 dp. With a
    // bottom bar present, the same values give 24 dp.
    val navigationInset = WindowInsets.navigationBars.asPaddingValues()
    val captionInset = WindowInsets.captionBar.asPaddingValues()
    val hasBottomBar = LocalBottomBarPresent.current
    val systemInset =
        if (hasBottomBar) 0.dp
        else navigationInset.calculateBottomPadding() + captionInset.calculateBottomPadding()
    return base + systemInset + LocalShellBottomInset.current
}

/** 根据UiMode切换Material和Miuix顶部栏 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun MaterialPageScaffold(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // The movable content is remembered only once, so it reads the content lambda through this
    // updated state and always calls the latest one.
    val updatedContent by rememberUpdatedState(content)
    // 切换界面模式时保留页面内容的状态
    val contentProvider: @Composable (PaddingValues) -> Unit =
        remember { movableContentOf { innerPadding: PaddingValues -> updatedContent(innerPadding) } }
    val uiMode = LocalUiMode.current
    // Both bar states are created on every composition, whatever the mode. The inactive one keeps
    // its values and can be read when the mode switches.
    val materialState = rememberTopAppBarState()
    val miuixState = top.yukonga.miuix.kmp.basic.rememberTopAppBarState()
    // This holds the mode from the last applied composition. In the composition where uiMode
    // changes, it still holds the old mode.
    var syncedUiMode by remember { mutableStateOf(uiMode) }
    // 模式切换后，记录上一种顶部栏的折叠位置，待新顶部栏完成测量后恢复
    var pendingPosition by remember(uiMode) {
        // Because the remember is keyed on uiMode, this runs only on the first composition and on
        // each mode change. On the first composition both modes are equal, so the result is null.
        mutableStateOf(
            if (syncedUiMode == uiMode) {
                null
            } else if (syncedUiMode == UiMode.Miuix) {
                // The previous mode was Miuix, so the position comes from the Miuix state.
                HeaderScrollPosition(
                    miuixState.collapsedFraction,
                    miuixState.contentOffset,
                )
            } else {
                // The previous mode was Material, so the position comes from the Material state.
                HeaderScrollPosition(
                    materialState.collapsedFraction,
                    materialState.contentOffset,
                )
            }
        )
    }
    // SideEffect runs only after a composition is applied, so the next mode change is compared
    // against this value.
    SideEffect { syncedUiMode = uiMode }
    val targetModifier =
        Modifier.onSizeChanged { _ ->
            val position = pendingPosition ?: return@onSizeChanged
            // The limit is taken from the newly active bar's state, since that bar receives the
            // restored position.
            val offsetLimit =
                if (uiMode == UiMode.Miuix) miuixState.heightOffsetLimit
                else materialState.heightOffsetLimit
            // 高度限制尚未确定时等待下一次测量
            if (!offsetLimit.isFinite() || offsetLimit == -Float.MAX_VALUE) return@onSizeChanged
            // For example, a limit of -300 and a fraction of 0.5 give an offset of -150. A
            // fraction of 1.2 is clamped to 1 and gives -300.
            val offset = offsetLimit * position.collapsedFraction.coerceIn(0f, 1f)
            if (uiMode == UiMode.Miuix) {
                miuixState.heightOffset = offset
                miuixState.contentOffset = position.contentOffset
            } else {
                materialState.heightOffset = offset
                materialState.contentOffset = position.contentOffset
            }
            // Clearing the position means it is restored only once, so later resizes do not
            // overwrite the user's own scrolling.
            pendingPosition = null
        }
    // The Miuix branch returns early, so the Material scroll behavior and insets are built only in
    // Material mode.
    if (uiMode == UiMode.Miuix) {
        MiuixPageScaffold(
            title,
            miuixState,
            targetModifier,
            modifier,
            onBack,
            actions,
            floatingActionButton,
            bottomBar,
            contentProvider,
        )
        return
    }
    // The scroll behavior is bound to materialState, so the offsets restored above decide how far
    // the bar is collapsed.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(materialState)
    // With a bottom bar present, the bottom side is left out of the content insets. This matches
    // materialBottomInset, which also drops the system inset in that case.
    val insets =
        if (LocalBottomBarPresent.current) {
            WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
        } else {
            WindowInsets.safeDrawing
        }
    // The top bar gets targetModifier so that its measurement triggers the restore. The content
    // Box passes nested scroll events to the scroll behavior, which is what collapses the bar.
    MaterialScaffold(
        modifier = modifier,
        topBar = {
            val colors = materialTopAppBarColors()
            val topInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
            LargeFlexibleTopAppBar(
                title = { Text(title) },
                modifier = targetModifier,
                navigationIcon = { if (onBack != null) MaterialTopBarBackButton(onBack) },
                actions = actions,
                windowInsets = topInsets,
                colors = colors,
                scrollBehavior = scrollBehavior,
            )
        },
        floatingActionButton = floatingActionButton,
        contentWindowInsets = insets,
        content = { padding ->
            Box(
                modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
            ) { contentProvider(padding) }
        },
        bottomBar = bottomBar,
    )
}

/** 构建Miuix分页脚手架。 */
@Composable
private fun MiuixPageScaffold(
    title: String,
    topAppBarState: top.yukonga.miuix.kmp.basic.TopAppBarState,
    topAppBarModifier: Modifier,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // The behavior is built from the state passed in, which is the same Miuix state that
    // targetModifier restores.
    val behavior = MiuixScrollBehavior(topAppBarState)
    // Only the horizontal sides of the system bar and display cutout insets reach the content.
    val insets = WindowInsets.systemBars.union(WindowInsets.displayCutout).only(WindowInsetsSides.Horizontal)
    top.yukonga.miuix.kmp.basic.Scaffold(
        modifier = modifier,
        topBar = {
            top.yukonga.miuix.kmp.basic.TopAppBar(
                title = title,
                modifier = topAppBarModifier,
                navigationIcon = { if (onBack != null) MiuixTopBarBackButton(onBack) },
                actions = actions,
                scrollBehavior = behavior,
            )
        },
        bottomBar = bottomBar,
        floatingActionButton = floatingActionButton,
        popupHost = {},
        contentWindowInsets = insets,
        content = { padding ->
            Box(
                modifier = Modifier.nestedScroll(behavior.nestedScrollConnection),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
            ) { content(padding) }
        },
    )
}

/** 渲染Miuix兼容的返回图标按钮。 */
@Composable
private fun MiuixTopBarBackButton(onClick: () -> Unit) {
    // The direction is read during composition because the graphicsLayer block cannot read
    // composition locals.
    val layoutDirection = LocalLayoutDirection.current
    top.yukonga.miuix.kmp.basic.IconButton(
        onClick = onClick,
    ) {
        top.yukonga.miuix.kmp.basic.Icon(
            MiuixIcons.Back,
            null,
            modifier =
                Modifier.graphicsLayer {
                    // In right-to-left layouts the icon is mirrored horizontally, so the back
                    // arrow points toward the start side.
                    if (layoutDirection == LayoutDirection.Rtl) scaleX = -1f
                },
            tint = top.yukonga.miuix.kmp.theme.MiuixTheme.colorScheme.onBackground,
        )
    }
}
