/*
 * Holds composable content for a core patch settings page as lambda values on an object, so every
 * use shares the same instances. The tip card and the signatures switch extend PrefScopeBuilder
 * and read its state. The switch writes the "use_previous_signatures" key back to that state and,
 * when turned on, opens a warning dialog in the Miuix or Material style chosen by LocalUiMode. The
 * Material dialog draws its button label and message from the two lambdas declared here.
 */
package com.elrino.luckytool.ui.compose.scopes.related

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.PrefCard
import com.elrino.luckytool.ui.compose.components.PrefRowInset
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.ui.compose.components.PrefSwitchRow

object CorePatchPageSingletons {
    /**
     * Miuix mode gets no horizontal padding; every other mode gets 16dp on each side.
     */
    internal val tipCard: @Composable PrefScopeBuilder.(Int) -> Unit = {
        val tipText = androidx.compose.ui.res.stringResource(R.string.ColorOSCorePatchTip)
        val uiMode = com.elrino.luckytool.ui.theme.LocalUiMode.current
        PrefCard(
            tipText,
            Modifier.padding(horizontal = if (uiMode == com.elrino.luckytool.ui.theme.UiMode.Miuix) 0.dp else 16.dp)
        )
    }

    // Content of the Material confirm button
    internal val warningOkLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text =  androidx.compose.ui.res.stringResource(android.R.string.ok)
        )
    }

    // Text of the Material warning dialog
    internal val warningText: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text =  androidx.compose.ui.res.stringResource(R.string.use_previous_signatures_warning)
        )
    }

    /**
     * The switch position comes from the collected flow, while showWarning is remembered local
     * state, so it starts false whenever this content enters composition.
     */
    internal val previousSignaturesSwitch: @Composable PrefScopeBuilder.(Int) -> Unit = {
        val scope = this
        val usePrevSigKey = "use_previous_signatures"
        val flow = scope.state.booleanFlow(usePrevSigKey)
        val value = flow.collectAsStateWithLifecycle()
        val (showWarning, setShowWarning) = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        PrefRowInset {
            // The row does not keep its own checked state, so the switch only moves once the write
            // to state reaches the flow again.
            PrefSwitchRow(
                title =  androidx.compose.ui.res.stringResource(R.string.use_previous_signatures),
                summary = androidx.compose.ui.res.stringResource(R.string.use_previous_signatures_summary),
                checked = value.value,
                onCheckedChange =  androidx.compose.runtime.remember(scope) {
                    { v: Boolean ->
                        scope.state.set(usePrevSigKey, v)
                        // Only turning the option on opens the warning; turning it off stores
                        // false silently. The value is stored before the dialog appears, so it
                        // stays set however the dialog is closed.
                        if (v) setShowWarning(true)
                    }
                }
            )
        }
        if (showWarning) {
            // The dialog style is read from LocalUiMode while the warning is showing, so it
            // follows the current mode.
            val uiMode = com.elrino.luckytool.ui.theme.LocalUiMode.current
            when (uiMode) {
                com.elrino.luckytool.ui.theme.UiMode.Miuix -> {
                    val onDismiss: () -> kotlin.Unit = androidx.compose.runtime.remember { { setShowWarning(false) } }
                    // Passing show as true is enough here, because the surrounding if removes the
                    // whole dialog from composition once showWarning turns false.
                    top.yukonga.miuix.kmp.overlay.OverlayDialog(
                        show = true,
                        onDismissRequest = onDismiss
                    ) {
                        top.yukonga.miuix.kmp.basic.Text(
                            text =  androidx.compose.ui.res.stringResource(R.string.use_previous_signatures_warning),
                            modifier =  androidx.compose.ui.Modifier.then(
                                androidx.compose.ui.Modifier.fillMaxWidth()
                            )
                        )
                        // Both this button and a dismiss request only hide the dialog and leave
                        // the stored setting as it is.
                        top.yukonga.miuix.kmp.basic.TextButton(
                            text =  androidx.compose.ui.res.stringResource(android.R.string.ok),
                            onClick =  androidx.compose.runtime.remember { { setShowWarning(false) } },
                            modifier =  androidx.compose.ui.Modifier.then(
                                androidx.compose.ui.Modifier.fillMaxWidth()
                            ).then(
                                androidx.compose.ui.Modifier.padding(top = 12.dp)
                            ),
                            colors = top.yukonga.miuix.kmp.basic.ButtonDefaults.textButtonColorsPrimary()
                        )
                    }
                }
                com.elrino.luckytool.ui.theme.UiMode.Material -> {
                    val onDismiss: () -> kotlin.Unit = androidx.compose.runtime.remember { { setShowWarning(false) } }
                    // The dialog has only a confirm button; tapping it or dismissing the dialog
                    // clears showWarning in the same way.
                    androidx.compose.material3.AlertDialog(
                        onDismissRequest = onDismiss,
                        confirmButton = {
                            androidx.compose.material3.TextButton(
                                onClick =  androidx.compose.runtime.remember { { setShowWarning(false) } },
                                content = warningOkLabel
                            )
                        },
                        text = warningText
                    )
                }
            }
        }
    }
}
