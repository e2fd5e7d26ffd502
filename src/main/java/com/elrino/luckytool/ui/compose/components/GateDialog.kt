/*
 * Shows a gate dialog that can't be dismissed, drawn as a Material 3 AlertDialog or a Miuix
 * OverlayDialog depending on the UI mode from LocalUiMode. Both branches take the title, message
 * and optional neutral label from GateDialogSpec. They always show an OK button wired to
 * onConfirm, and add a neutral button wired to onNeutral only when a label is set. Dismiss
 * requests are ignored, so the dialog stays up until the caller stops composing it, typically from
 * inside onConfirm or onNeutral.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.ui.theme.LocalUiMode

import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/**
 * A simple one- or two-button dialog for gates.
 *
 * - `neutralLabel == null`: single [android.R.string.ok] button, [onNeutral] ignored.
 * - `neutralLabel != null`: two buttons — the neutral action on the start/[onNeutral], the OK action
 *   on the end/[onConfirm].
 */
@Composable
fun GateDialog(spec: GateDialogSpec, onConfirm: () -> Unit, onNeutral: () -> Unit) {
    when (LocalUiMode.current) {
        // A null title yields a null title slot, so no title area is drawn; the neutral button
        // goes in the dismissButton slot, and back and outside taps are disabled.
        UiMode.Material -> AlertDialog(
            onDismissRequest = {},
            title = spec.title?.let { t -> { Text(t) } },
            text = { Text(spec.message) },
            dismissButton = spec.neutralLabel?.let { n ->
                { androidx.compose.material3.TextButton(onNeutral) { Text(n) } }
            },
            confirmButton = {
                androidx.compose.material3.TextButton(onConfirm) { Text(stringResource(android.R.string.ok)) }
            },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        )

        UiMode.Miuix -> {
            // show is fixed to true, so visibility depends only on whether the caller composes
            // this; the empty onDismissRequest ignores dismiss gestures.
            OverlayDialog(
                show = true,
                title = spec.title,
                summary = spec.message,
                onDismissRequest = {},
            ) {
                Row {
                    if (spec.neutralLabel != null) {
                        // Both buttons take weight 1f, so with a neutral label they split the row
                        // width equally around the 20dp spacer.
                        TextButton(spec.neutralLabel, onClick = onNeutral, modifier = Modifier.weight(1f))
                        Spacer(Modifier.width(20.dp))
                    }
                    // OK is always emitted last, so it sits at the end, and it uses primary text
                    // colors.
                    TextButton(
                        text = stringResource(android.R.string.ok),
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.textButtonColorsPrimary(),
                    )
                }
            }
        }
    }
}
