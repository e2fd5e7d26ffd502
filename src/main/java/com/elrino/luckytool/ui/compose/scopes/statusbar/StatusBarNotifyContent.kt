/*
 * Shows a preference row for a stored set of package names, with a summary built from the set's
 * toString. Tapping the row opens a multi-select app picker that includes user apps and starts
 * from the current set. Confirming maps the chosen apps to package names, and converting them to a
 * set drops duplicates. The result is stored locally and sent under the same key.
 */
package com.elrino.luckytool.ui.compose.scopes.statusbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elrino.luckytool.R
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.ui.compose.components.AppPickerDialog
import com.elrino.luckytool.ui.compose.components.PrefRow
import com.elrino.luckytool.ui.compose.components.PrefRowInset
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.utils.arraySummaryLine

internal val statusBarNotifyContent: @Composable PrefScopeBuilder.() -> Unit = {
    val blacklistKey = "set_small_window_reply_blacklist_list"
    val selected by state.stringSetFlow(blacklistKey).collectAsStateWithLifecycle()
    var showPicker by remember { mutableStateOf(false) }

    PrefRowInset {
        PrefRow(
            title = stringResource(R.string.set_small_window_reply_blacklist),
            summary = arraySummaryLine(
                stringResource(R.string.set_small_window_reply_blacklist_message),
                selected.toString()
            ),
            onClick = { showPicker = true }
        )
    }

    if (showPicker) {
        // The lambda's parameter shadows the outer selected, so inside it this name means the
        // picker's list of AppInfo. The callback is remembered per scope.
        val onAppConfirm = remember(this) {
            { selected: List<AppInfo> ->
                val newValue = selected.map { it.packageName }.toSet()
                state.set(blacklistKey, newValue)
                sendValue(blacklistKey, newValue)
            }
        }
        // In this code only onDismiss clears showPicker, because onAppConfirm stores and sends the
        // value but does not reset the flag.
        AppPickerDialog(
            title = stringResource(R.string.set_small_window_reply_blacklist),
            multiSelect = true,
            includeUser = true,
            selected = selected,
            onDismiss = { showPicker = false },
            onConfirm = onAppConfirm
        )
    }
}
