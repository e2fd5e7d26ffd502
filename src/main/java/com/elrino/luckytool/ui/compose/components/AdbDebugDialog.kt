/*
 * Shows a dialog for turning remote ADB debugging on or off and choosing its port, drawn in the
 * Miuix or Material style depending on LocalUiMode. AdbDebugDialog builds one AdbDebugDialogState
 * from the controller and preferences, and both styles pass that same state to AdbDebugContent.
 * AdbDebugContent stacks the enable switch, the port field, any error, a busy spinner and the
 * command card. Input goes back only through state.toggle and state.updatePortText. Everything
 * shown is read from the state's enabled, busy, error, portText and command values, so the
 * composables keep nothing of their own beyond remembered callbacks.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.IAdbDebugController
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.material.MaterialTonalCard
import com.elrino.luckytool.ui.compose.components.miuix.MiuixDialogScrollBody
import com.elrino.luckytool.ui.compose.components.miuix.MiuixSwitchItem
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PrefState
import com.elrino.luckytool.utils.copyStr

import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.TextFieldDefaults
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

internal const val DEFAULT_ADB_PORT = "6666"
internal const val KEY_ADB_PORT = "adb_port"
/**
 * Inclusive range, so 1 and 65535 are inside it and 0 or 65536 are outside.
 */
val ADB_PORT_RANGE = 1..65535
/**
 * Kept at top level so both text fields share one instance instead of building new options on each
 * recomposition.
 */
private val AdbPortKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)

@Composable
fun AdbDebugDialog(
    otherPrefs: PrefState,
    controller: IAdbDebugController?,
    onDismiss: () -> Unit,
) {
    // With no controller nothing is drawn and onDismiss is never called, so the caller's flag that
    // shows the dialog stays set until it changes it itself.
    if (controller == null) return

    // The scope is tied to this composable's place in the composition, so coroutines the state
    // launches on it are cancelled when the dialog leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // Keyed on controller and otherPrefs, so a new state, with its portText, error and busy values
    // reset, is built only when one of those objects changes.
    val state = remember(controller, otherPrefs) {
        AdbDebugDialogState(
            adb = controller,
            otherPrefs = otherPrefs,
            scope = coroutineScope,
        )
    }

    // The state is remembered above this branch, so switching the UI mode while the dialog is open
    // keeps the same state and any port text typed so far.
    when (LocalUiMode.current) {
        UiMode.Miuix -> MiuixAdbDebugDialog(state = state, onDismiss = onDismiss)
        UiMode.Material -> MaterialAdbDebugDialog(state = state, onDismiss = onDismiss)
    }
}

@Composable
private fun MiuixAdbDebugDialog(state: AdbDebugDialogState, onDismiss: () -> Unit) {
    // show is fixed to true, so the caller hides the dialog by no longer composing it, which it
    // does from onDismiss.
    OverlayDialog(
        show = true,
        title = stringResource(id = R.string.remote_adb_debug_title),
        onDismissRequest = onDismiss,
        content = {
            MiuixDialogScrollBody(
                actions = {
                    TextButton(
                        text = stringResource(android.R.string.ok),
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColorsPrimary(),
                    )
                },
            ) {
                AdbDebugContent(state = state, isMiuix = true)
            }
        },
    )
}

@Composable
private fun MaterialAdbDebugDialog(state: AdbDebugDialogState, onDismiss: () -> Unit) {
    // Only a confirm button is given, so OK and tapping outside both end in onDismiss and there is
    // no separate cancel path.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            androidx.compose.material3.TextButton(
                onClick = onDismiss,
                content = { Text(text = stringResource(android.R.string.ok)) },
            )
        },
        title = {
            Text(text = stringResource(id = R.string.remote_adb_debug_title))
        },
        text = {
            AdbDebugContent(state = state, isMiuix = false)
        },
    )
}

@Composable
private fun AdbDebugContent(state: AdbDebugDialogState, isMiuix: Boolean) {
    val context = LocalContext.current

    // The order is fixed: switch, port field, error, spinner, command. Errors therefore appear
    // right under the field they usually concern.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AdbEnableRow(state = state, isMiuix = isMiuix)
        Spacer(modifier = Modifier.height(12.dp))
        AdbPortField(state = state, isMiuix = isMiuix)

        state.error?.let {
            Spacer(modifier = Modifier.height(8.dp))
            AdbErrorText(error = it, isMiuix = isMiuix)
        }

        if (state.busy) {
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    strokeWidth = 2.dp,
                )
            }
        }

        // The card appears only while the state has a command. It stays visible during a busy
        // phase but ignores copy requests then.
        state.command?.let { command ->
            Spacer(modifier = Modifier.height(12.dp))
            AdbCommandCard(
                command = command,
                busy = state.busy,
                isMiuix = isMiuix,
                onCopy = remember(context, command) {
                    { copyStr(context, command) }
                },
            )
        }
    }
}

/**
 * The switch is disabled while busy, which stops a second toggle from starting before the first
 * operation finishes.
 */
@Composable
private fun AdbEnableRow(state: AdbDebugDialogState, isMiuix: Boolean) {
    val title = stringResource(id = R.string.enable_remote_adb_debugging)
    if (isMiuix) {
        MiuixSwitchItem(
            title,
            state.enabled,
            remember(state) { state::toggle },
            Modifier.fillMaxWidth(),
            enabled = !state.busy,
        )
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = title, modifier = Modifier.weight(1f))
            Switch(
                checked = state.enabled,
                onCheckedChange = remember(state) { state::toggle },
                enabled = !state.busy,
            )
        }
    }
}

@Composable
private fun AdbPortField(state: AdbDebugDialogState, isMiuix: Boolean) {
    val label = stringResource(id = R.string.adb_port)
    // The port can only be edited while debugging is off and nothing is running
    val fieldEnabled = !state.enabled && !state.busy
    // Only the two port errors turn the field red. OperationFailed shows its text below but leaves
    // the field in its normal colours.
    val isError = state.error == AdbDebugError.PortBlank || state.error == AdbDebugError.PortOutOfRange

    if (isMiuix) {
        val onValueChange = remember(state) { state::updatePortText }
        // When there is an error, theme error colours replace the default field colours; otherwise
        // the defaults are used unchanged.
        val colors = if (isError) {
            TextFieldDefaults.textFieldColors(
                MiuixTheme.colorScheme.errorContainer,
                MiuixTheme.colorScheme.onErrorContainer,
                MiuixTheme.colorScheme.error,
            )
        } else {
            TextFieldDefaults.textFieldColors()
        }
        TextField(
            value = state.portText,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            colors = colors,
            cornerRadius = 14.dp,
            label = label,
            useLabelAsPlaceholder = true,
            enabled = fieldEnabled,
            keyboardOptions = AdbPortKeyboardOptions,
            singleLine = true,
        )
    } else {
        val onValueChange = remember(state) { state::updatePortText }
        OutlinedTextField(
            value = state.portText,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = fieldEnabled,
            label = { Text(text = label) },
            isError = isError,
            keyboardOptions = AdbPortKeyboardOptions,
            singleLine = true,
        )
    }
}

@Composable
private fun AdbCommandCard(
    command: String,
    busy: Boolean,
    isMiuix: Boolean,
    onCopy: () -> Unit,
) {
    // Copying is ignored while an operation is running
    val copyIfIdle: () -> Unit = remember(busy, onCopy) {
        { if (!busy) onCopy() }
    }
    // One padding value serves both styles: Miuix takes it as the card's insideMargin, while
    // Material applies it to the inner Row.
    val contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)

    if (isMiuix) {
        // Tap, long press and the icon button all run the same copyIfIdle, so every way of copying
        // respects the busy check.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(onLongClick = copyIfIdle, onClick = copyIfIdle),
            insideMargin = contentPadding,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                top.yukonga.miuix.kmp.basic.Text(
                    text = command,
                    modifier = Modifier.weight(1f),
                    style = MiuixTheme.textStyles.body2.copy(fontFamily = FontFamily.Monospace),
                )
                IconButton(onClick = copyIfIdle) {
                    // The icon has no content description, so screen readers rely on the command
                    // text beside it.
                    Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null)
                }
            }
        }
    } else {
        // The Material card takes both click handlers directly, matching the Miuix card's
        // combinedClickable behaviour.
        MaterialTonalCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = copyIfIdle,
            onLongClick = copyIfIdle,
        ) {
            Row(
                modifier = Modifier.padding(contentPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = command,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                )
                androidx.compose.material3.IconButton(onClick = copyIfIdle) {
                    Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null)
                }
            }
        }
    }
}

@Composable
private fun AdbErrorText(error: AdbDebugError, isMiuix: Boolean) {
    // Because the when is used as a value, it must cover every AdbDebugError case, so adding a
    // case means adding its message here.
    val message = stringResource(
        id = when (error) {
            AdbDebugError.PortBlank -> R.string.adb_debug_port_cannot_null
            AdbDebugError.PortOutOfRange -> R.string.adb_port_out_of_range
            AdbDebugError.OperationFailed -> R.string.adb_debug_operation_failed
        }
    )
    // Both branches fill the width and use the theme's error colour. Only the text component and
    // the small type style differ between the two looks.
    if (isMiuix) {
        top.yukonga.miuix.kmp.basic.Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            color = MiuixTheme.colorScheme.error,
            style = MiuixTheme.textStyles.footnote1,
        )
    } else {
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
