/*
 * Binds the two stored icon-order token strings (left and right zones, each empty when unset) to
 * the zone editor. The editor gets a callback that stores and sends both keys on every apply.
 */
package com.elrino.luckytool.ui.compose.scopes.statusbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder

internal val statusBarIconOrderContent: @Composable PrefScopeBuilder.() -> Unit = {
    val leftKey = "statusbar_icon_order_left"
    val rightKey = "statusbar_icon_order_right"
    val leftTokens by state.stringFlow(leftKey, "").collectAsStateWithLifecycle()
    val rightTokens by state.stringFlow(rightKey, "").collectAsStateWithLifecycle()

    val onReorderChange = remember(this) {
        { newLeft: String, newRight: String ->
            state.set(leftKey, newLeft)
            // The left key is stored and sent before the right one, and both are written on each
            // apply even if only one zone changed.
            sendValue(leftKey, newLeft)
            state.set(rightKey, newRight)
            sendValue(rightKey, newRight)
        }
    }

    StatusBarIconOrderZones(
        leftRaw = leftTokens,
        rightRaw = rightTokens,
        onApply = onReorderChange
    )
}
