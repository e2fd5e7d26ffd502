/*
 * Shows a dialog where the user types a whole-number percentage scale. The text field accepts only
 * digits. On confirm, the value is clamped to 80–110, passed to onScaleChange as a fraction, and
 * the dialog is dismissed. The field is refilled from currentScale each time show changes.
 */
package com.elrino.luckytool.ui.compose.components.miuix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.R
import kotlin.ranges.coerceIn
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.overlay.OverlayDialog

@Composable
fun MiuixScaleDialog(
    show: Boolean,
    onDismissRequest: () -> Unit,
    currentScale: () -> Float,
    onScaleChange: (Float) -> Unit,
) {
    OverlayDialog(
        show = show,
        title = stringResource(R.string.settings_page_scale),
        summary = "80% - 110%",
        onDismissRequest = onDismissRequest,
    ) {
        // Keyed on show, so each opening refills the text from the current scale, e.g. 0.9f
        // becomes "90". The product is truncated, not rounded.
        val state = remember(show) { mutableStateOf((currentScale() * 100).toInt().toString()) }
        // An edit containing any non-digit is dropped and the previous text stays. Clearing the
        // field is allowed.
        val numberInput = remember(state) {
            { str: String ->
                if (str.isEmpty()) state.value = ""
                else if (str.all { it.isDigit() }) state.value = str
            }
        }
        // Number input
        TextField(
            value = state.value,
            onValueChange = numberInput,
            modifier = Modifier.padding(bottom = 16.dp),
            trailingIcon = { Text("%") },
            maxLines = 1
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                text = stringResource(android.R.string.cancel),
                onClick = onDismissRequest,
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(20.dp))
            val onClick = remember(state, currentScale, onScaleChange, onDismissRequest) {
                {
                    // Input outside the range is clamped, e.g. "150" gives 110 and then 1.1f. An
                    // empty field, or digits too long for Int, falls back to the current scale
                    // truncated to a whole percent.
                    val value = state.value.toIntOrNull()?.coerceIn(80, 110) ?: (currentScale() * 100).toInt()
                    onScaleChange(value / 100f)
                    onDismissRequest()
                }
            }
            TextButton(
                text = stringResource(android.R.string.ok),
                onClick = onClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.textButtonColorsPrimary()
            )
        }
    }
}
