/*
 * Maps the app's routes onto a Miuix NavDisplay and adds a push helper that skips routes already
 * on the back stack. The secondary screens get a swipe-dismiss direction derived from a local flag
 * and the layout direction, with corner-radius effects applied to the whole display.
 */
package com.elrino.luckytool.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.elrino.luckytool.ui.shell.localEnableSwipeDismiss
import top.yukonga.miuix.kmp.nav.core.NavController
import top.yukonga.miuix.kmp.nav.core.NavDisplay
import top.yukonga.miuix.kmp.nav.core.NavDisplayEffects
import top.yukonga.miuix.kmp.nav.core.rememberNavSystemCornerRadius
import top.yukonga.miuix.kmp.nav.transition.NavSwipeDirection

fun NavController.navigateTo(route: AppRoute) {
    // An equal route anywhere in the stack makes this a no-op; it is not moved to the top.
    if (route !in backStack) push(route)
}

@Composable
fun AppNavDisplay(
    navController: NavController,
    modifier: Modifier = Modifier,
    mainContent: @Composable () -> Unit,
    themeContent: @Composable () -> Unit,
    searchContent: @Composable () -> Unit,
    scopeContent: @Composable (ScopeRoute) -> Unit,
) {
    // The layout direction is only consulted when swipe-to-dismiss is enabled
    val swipeDirection = when {
        !localEnableSwipeDismiss.current -> NavSwipeDirection.None
        // Right-to-left layouts mirror the dismiss gesture.
        LocalLayoutDirection.current == LayoutDirection.Rtl -> NavSwipeDirection.RightToLeft
        else -> NavSwipeDirection.LeftToRight
    }
    val effects = NavDisplayEffects(cornerRadius = rememberNavSystemCornerRadius())

    NavDisplay(navController, modifier, effects = effects) {
        // The main route passes no swipeDismiss, so it keeps the library default.
        entry<MainRoute> { mainContent() }
        entry<ThemeRoute>(swipeDismiss = swipeDirection) { themeContent() }
        entry<SearchRoute>(swipeDismiss = swipeDirection) { searchContent() }
        // The route instance is forwarded so the content can read its fields.
        entry<ScopeRoute>(swipeDismiss = swipeDirection) { route -> scopeContent(route) }
    }
}
