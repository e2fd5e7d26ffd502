/*
 * Shows one preference row for a color stored as hex text, with a swatch preview and a color
 * picker dialog. The stored string is collected as lifecycle-aware state, parsed into a Compose
 * color for the swatch, and the dialog is shown while a local flag is true. Confirming writes the
 * new hex to local state and through sendValue, then clears the flag to close the dialog.
 */
package com.elrino.luckytool.ui.compose.scopes.statusbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.ColorPickerDialog
import com.elrino.luckytool.ui.compose.components.PrefColorPreview
import com.elrino.luckytool.ui.compose.components.PrefRow
import com.elrino.luckytool.ui.compose.components.PrefRowInset
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder

internal val statusBarControlCenterContent: @Composable PrefScopeBuilder.() -> Unit = {
    val colorHex by state.stringFlow(
        "custom_control_center_progress_percent_color", "#FFFFFFFF"
    ).collectAsStateWithLifecycle()
    val colorPreview = remember(colorHex) {
        // parseColor throws on text it cannot read, so any failure falls back to a transparent
        // swatch. The parse is redone only when colorHex changes.
        try {
            Color(android.graphics.Color.parseColor(colorHex))
        } catch (e: Throwable) {
            Color.Transparent
        }
    }
    var showPicker by remember { mutableStateOf(false) }

    PrefRowInset {
        PrefRow(
            title = stringResource(R.string.custom_control_center_progress_percent_color),
            summary = stringResource(R.string.current_color, colorHex),
            onClick = { showPicker = true },
            trailing = { PrefColorPreview(color = colorPreview) }
        )
    }

    if (showPicker) {
        // The dialog opens on the current hex, and the first value passed to onConfirm is ignored.
        ColorPickerDialog(
            colorHex = colorHex,
            onDismiss = { showPicker = false },
            onConfirm = { _, newHex ->
                state.set("custom_control_center_progress_percent_color", newHex)
                sendValue("custom_control_center_progress_percent_color", newHex)
                showPicker = false
            }
        )
    }
}
