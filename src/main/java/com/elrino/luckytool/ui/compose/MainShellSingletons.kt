package com.elrino.luckytool.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Badge and badge-text lambdas are each created once at initialization. The three "1" texts are
 * separate instances, and each is bound to its own badge.
 */
object MainShellSingletons {

    // mainShellBadgeTextOne
    private val badgeTextOne: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "1")
        }

    /**
     * Shared instance of [badgeTextOne]
     */
    val mainShellBadgeTextOne: @Composable RowScope.() -> Unit
        get() = badgeTextOne

    // mainShellBadgedBoxContent
    private val badgedBoxContent: @Composable BoxScope.() -> Unit =
        @Composable {

            // badgedBoxText is declared further down, but it is read when this lambda runs, not
            // when it is built, so the object has set it by then. The colors are read from the
            // theme at composition time.
            Badge(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                content = badgedBoxText
            )
        }

    /**
     * Shared instance of [badgedBoxContent]
     */
    val mainShellBadgedBoxContent: @Composable BoxScope.() -> Unit
        get() = badgedBoxContent

    // mainShellBadgedBoxText
    private val badgedBoxText: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "1")
        }

    /**
     * Shared instance of [badgedBoxText]
     */
    val mainShellBadgedBoxText: @Composable RowScope.() -> Unit
        get() = badgedBoxText

    // mainShellBadgeOnly
    private val badgeOnly: @Composable () -> Unit =
        @Composable {
            // Passes the shared badgeTextOne instance rather than building a fresh content lambda.
            Badge(content = badgeTextOne)
        }

    /**
     * Shared instance of [badgeOnly]
     */
    val mainShellBadgeOnly: @Composable () -> Unit
        get() = badgeOnly

    // mainShellBadgeTextOneSecond
    private val badgeTextOneSecond: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "1")
        }

    /**
     * Shared instance of [badgeTextOneSecond]
     */
    val mainShellBadgeTextOneSecond: @Composable RowScope.() -> Unit
        get() = badgeTextOneSecond

    // mainShellBadgeSecond
    private val badgeSecond: @Composable () -> Unit =
        @Composable {
            Badge(content = badgeTextOneSecond)
        }

    /**
     * Shared instance of [badgeSecond]
     */
    val mainShellBadgeSecond: @Composable () -> Unit
        get() = badgeSecond

    // mainShellEmpty
    private val empty: @Composable () -> Unit =
        @Composable { }

    /**
     * Shared instance of [empty]
     */
    val mainShellEmpty: @Composable () -> Unit
        get() = empty
}
