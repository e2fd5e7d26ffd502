/*
 * Builds the app's main screen: one navigation controller, starting at MainRoute, drives
 * AppNavDisplay, which shows either the tabbed main pager or a theme, search or scope page stacked
 * above it. Navigation requests that the activity emits on functionNavRequests are collected for
 * as long as the controller lives, and they land on the same stack. MainPager holds the tab pager,
 * measures the bottom bar laid over it and hands that height down so pages can keep their last
 * items clear of the bar. MainBottomBar picks a bar from the UI mode and shell settings. Every bar
 * variant reads and drives the same MainPagerState, and tab order comes from MainTab.entries
 * throughout.
 */
package com.elrino.luckytool.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.service.AdbDebugController
import com.elrino.luckytool.service.GlobalFuncController
import com.elrino.luckytool.ui.activity.MainActivity
import com.elrino.luckytool.ui.compose.components.material.LocalBottomBarPresent
import com.elrino.luckytool.ui.compose.components.material.LocalShellBottomInset
import com.elrino.luckytool.ui.compose.components.material.MaterialFloatingBottomBar
import com.elrino.luckytool.ui.compose.components.miuix.MiuixBarItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixBottomBar
import com.elrino.luckytool.ui.compose.pages.HomePage
import com.elrino.luckytool.ui.compose.pages.LogPage
import com.elrino.luckytool.ui.compose.pages.OtherPage
import com.elrino.luckytool.ui.compose.pages.SettingPage
import com.elrino.luckytool.ui.compose.pages.ThemeScreen
import com.elrino.luckytool.ui.shell.ShellBadgeState
import com.elrino.luckytool.ui.shell.ShellSettings
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.nav.core.NavController

/**
 * 主界面外壳：导航栈（主页面、主题、搜索、功能页）与外部页面请求。
 * 主页面是按 [MainTab] 顺序排列的分页，底栏随界面风格与 [shellSettings] 切换。
 */
@Composable
internal fun MainShell(activity: MainActivity, shellSettings: ShellSettings) {
    // Remembered with no keys, so the same controller and its back stack survive every
    // recomposition of MainShell.
    val navController = remember { NavController(MainRoute) }
    // Keyed on the controller, so the function is only rebuilt if the controller changes. It is
    // shared by the pager and the search screen.
    val navigate = remember(navController) { NavigateToRoute(navController) }
    // Requests from outside (a shortcut or another component) open their page on top of the stack.
    LaunchedEffect(navController) {
        // collect suspends for the life of the effect, so it stops when MainShell leaves the
        // composition. The effect would restart only with a new controller.
        activity.functionNavRequests.collect(FunctionRequestCollector(activity, navController))
    }
    // Wraps a page key and its title in a ScopeRoute. Both the main pages and scope pages get
    // this, so any page can push another scope page.
    val openPage: (String, String) -> Unit = { pageKey, title -> navigate(ScopeRoute(pageKey, title)) }
    // A single pop of the top entry, shared as the back action of the theme, search and scope
    // pages.
    val back: () -> Unit = { navController.pop() }
    AppNavDisplay(
        navController = navController,
        mainContent = { MainPager(activity, shellSettings, navigate, openPage) },
        themeContent = { ThemeScreen(onBack = back) },
        searchContent = { FunctionSearchScreen(onBack = back, onOpen = navigate) },
        scopeContent = { route -> ScopePageHost(activity, route, onBack = back, onNavigate = openPage) },
    )
}

/**
 * 主页面分页与叠在其上的底栏。底栏的实测高度作为 LocalShellBottomInset 交给各页，
 * 使列表末尾能滚出底栏。
 */
@Composable
private fun MainPager(
    activity: MainActivity,
    shellSettings: ShellSettings,
    navigate: (AppRoute) -> Unit,
    openPage: (String, String) -> Unit,
) {
    // The page count equals the number of MainTab entries, and page i is MainTab.entries[i].
    // Reordering MainTab therefore reorders the pages, the bar items and the initial page index.
    val pagerState = rememberPagerState(initialPage = MainTab.Home.ordinal) { MainTab.entries.size }
    val scope = rememberCoroutineScope()
    // Keyed on both the pager state and the scope, so the wrapper is rebuilt if either is
    // replaced.
    val mainPagerState = remember(pagerState, scope) { MainPagerState(pagerState, scope) }
    // A swipe of the pager moves the bar's selection; pages passed during a tap's animation do not.
    LaunchedEffect(mainPagerState) {
        // snapshotFlow emits only when currentPage actually changes. Each emission calls syncPage
        // without passing the new value.
        snapshotFlow { pagerState.currentPage }.collect { mainPagerState.syncPage() }
    }
    val density = LocalDensity.current
    // Starts at 0.dp, so the pages see no inset until the bar has been measured once.
    var barHeight by remember { mutableStateOf(0.dp) }
    // A backdrop exists only while blur is on. Toggling the setting creates or drops it, and the
    // bars get null when blur is off.
    val backdrop = remember(shellSettings.enableBlur) { if (shellSettings.enableBlur) LayerBackdrop() else null }
    // The badge needs both the user's navigation-badge setting and an available update.
    val showUpdateBadge = shellSettings.navigationBadge && ShellBadgeState.updateAvailable
    // Both controllers are remembered here, above the pager, so they outlive pages that scroll out
    // of composition. The ADB controller is rebuilt only for a new activity.
    val adbController = remember(activity) { AdbDebugController(activity) }
    val globalController = remember { GlobalFuncController() }

    Box(Modifier.fillMaxSize()) {
        // barHeight is state, so each new measurement recomposes the pages that read
        // LocalShellBottomInset.
        CompositionLocalProvider(LocalBottomBarPresent provides true, LocalShellBottomInset provides barHeight) {
            // The pager fills the whole box and the bar is drawn over it, not beside it, which is
            // why the pages need the inset.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                when (MainTab.entries[page]) {
                    MainTab.Other -> OtherPage(adbController = adbController, onOpenPage = openPage)
                    MainTab.Function -> FunctionPage(activity, onOpenPage = openPage, onOpenSearch = { navigate(SearchRoute) })
                    // Only Home is told whether it is the pager's current page. The other pages
                    // get no such flag.
                    MainTab.Home -> HomePage(activity, isCurrentPage = pagerState.currentPage == page, controller = globalController)
                    MainTab.Log -> LogPage()
                    MainTab.Setting -> SettingPage(onOpenTheme = { navigate(ThemeRoute) })
                }
            }
        }
        // Declared after the pager, so it draws on top. It is pinned to the bottom center.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { barHeight = with(density) { it.height.toDp() } },
        ) {
            MainBottomBar(mainPagerState, shellSettings, backdrop, showUpdateBadge)
        }
    }
}

/** Miuix 风格用 [MiuixBottomBar]（贴底或悬浮）；Material 风格悬浮时用 [MaterialFloatingBottomBar]，否则用 M3 导航栏。 */
@Composable
private fun MainBottomBar(
    mainPagerState: MainPagerState,
    shellSettings: ShellSettings,
    backdrop: LayerBackdrop?,
    showUpdateBadge: Boolean,
) {
    // The selection comes from MainPagerState, not directly from pagerState.currentPage, so every
    // bar follows syncPage's rules.
    val selected = mainPagerState.selectedPage
    val onSelected: (Int) -> Unit = mainPagerState::animateToPage
    // Miuix mode is checked first, so the floating setting selects MaterialFloatingBottomBar only
    // in Material mode. The Miuix bar takes the floating flag itself.
    when {
        // The items are rebuilt on each recomposition. Only the Home item can carry the badge.
        LocalUiMode.current == UiMode.Miuix -> MiuixBottomBar(
            items = MainTab.entries.map { tab ->
                MiuixBarItem(
                    label = stringResource(tab.labelRes),
                    icon = tab.icon,
                    badge = if (showUpdateBadge && tab == MainTab.Home) MainShellSingletons.mainShellBadgeOnly else null,
                )
            },
            selectedIndex = selected,
            onSelected = onSelected,
            blurBackdrop = backdrop,
            floating = shellSettings.enableFloatingBottomBar,
            floatingStyle = shellSettings.floatingBottomBarStyle,
        )
        shellSettings.enableFloatingBottomBar -> MaterialFloatingBottomBar(
            selectedIndex = selected,
            onSelected = onSelected,
            showUpdateBadge = showUpdateBadge,
            backdrop = backdrop,
            floatingStyle = shellSettings.floatingBottomBarStyle,
        )
        else -> NavigationBar {
            // The item index matches the pager page because both follow MainTab.entries. A click
            // passes that index to animateToPage.
            MainTab.entries.forEachIndexed { index, tab ->
                NavigationBarItem(
                    selected = index == selected,
                    onClick = { onSelected(index) },
                    icon = {
                        BadgedBox(
                            badge = if (showUpdateBadge && tab == MainTab.Home) MainShellSingletons.mainShellBadgedBoxContent else ({}),
                        ) { Icon(tab.icon, contentDescription = null) }
                    },
                    label = { Text(stringResource(tab.labelRes)) },
                )
            }
        }
    }
}
