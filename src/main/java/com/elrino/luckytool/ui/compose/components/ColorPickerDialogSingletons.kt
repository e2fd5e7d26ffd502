package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R

/**
 * Stable composable lambdas for [ColorPickerDialog], held as singletons so
 * their function objects keep the same identity.
 */
object ColorPickerDialogSingletons {
    /**
     * The framework ok and cancel strings follow the system locale without app translations.
     */
    val okLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.ok))
    }

    val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.cancel))
    }

    /**
     * This title takes no receiver, unlike the button labels, so it fits a plain content slot.
     */
    val titleText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.select_color))
    }
}
