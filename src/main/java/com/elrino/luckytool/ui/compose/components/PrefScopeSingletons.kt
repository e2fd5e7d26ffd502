/*
 * Keeps OK and cancel button labels, a trailing arrow icon and an empty renderer for preference UI
 * as composable lambdas in object fields, so callers pass the same instances across
 * recompositions.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * PrefScope 中不捕获调用点状态的 lambda 的稳定实例，重组时保持 identity 不变。
 */
object PrefScopeSingletons {
    val okLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.ok))
    }

    val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.cancel))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its onSurfaceVariant tint is
     * read from MaterialTheme during composition.
     */
    val arrowIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Takes an Int and draws nothing, usable wherever a composable with an Int parameter must be
     * supplied but no content should appear.
     */
    val emptyRender: @Composable (Int) -> Unit = @Composable { }
}
