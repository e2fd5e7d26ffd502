/*
 * Shows an app-picking dialog in Material3 or Miuix style, with one AppPickerUiState holding the
 * selection, query and filters for both. AppPickerDialog loads the app list once off the main
 * thread. It filters the list by user or system kind and by query and order, then builds the
 * select and confirm actions. The two style composables only draw the state and write user input
 * back into it. A null list means still loading and shows a spinner; an empty one shows the
 * no-match text. In multi-select mode SelectionBar adds the count and bulk select or deselect.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.R
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.ui.compose.components.material.MaterialListItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixListItem
import com.elrino.luckytool.ui.compose.special.AppCheckRow
import com.elrino.luckytool.ui.compose.special.AppIcon
import com.elrino.luckytool.ui.compose.special.AppListText
import com.elrino.luckytool.ui.compose.special.filterApps
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/** The picker's state: the picked package names, the search text and the list's filters. */
internal class AppPickerUiState(initialSelected: Set<String>) {
    /**
     * Holds package names, not AppInfo. confirm maps the names back to loaded apps.
     */
    var selected by mutableStateOf(initialSelected)
    var query by mutableStateOf("")
    /**
     * Passed to filterApps to reverse the listed order.
     */
    var isReverse by mutableStateOf(false)
    /**
     * Has no effect unless the dialog allows system apps, since the filter requires both flags.
     */
    var showSystem by mutableStateOf(false)
}

/**
 * Picks installed apps. Lists the user apps when [includeUser], and the system apps behind the
 * "System apps" filter when [selectableSystemApps]; starts from the package names in
 * [initialSelected] (same as [selected] unless given). With [multiSelect] a row toggles and OK
 * confirms; otherwise a row confirms at once. [onConfirm] gets the picked apps, then the dialog
 * closes through [onDismiss].
 */
@Composable
fun AppPickerDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (List<AppInfo>) -> Unit,
    multiSelect: Boolean = true,
    includeUser: Boolean = true,
    selectableSystemApps: Boolean = false,
    selected: Set<String> = emptySet(),
    initialSelected: Set<String> = selected,
) {
    val context = LocalContext.current
    // Remembered without keys, so initialSelected is read only on first composition. Later changes
    // to selected or initialSelected are ignored while the dialog stays composed.
    val state = remember { AppPickerUiState(initialSelected) }
    // Starts as null to mark loading. The loader runs on the IO dispatcher and reruns only if the
    // context changes.
    val apps by produceState<List<AppInfo>?>(null, context) {
        value = withContext(Dispatchers.IO) { AppPickerAppsLoader(context)(this) }
    }
    // Stays null while loading, which both pickers render as the spinner.
    val filtered = apps?.let { all ->
        val listed = all.filter { if (it.isSystem) selectableSystemApps && state.showSystem else includeUser }
        // Recomputed on every recomposition, for example on each keystroke of the query.
        filterApps(listed, state.query, 0, state.isReverse)
    }
    // Filters the full loaded list, not the filtered one, so picked apps hidden by the search are
    // still delivered. Names not in the list are dropped, and before loading finishes nothing is
    // delivered.
    val confirm = {
        onConfirm(apps.orEmpty().filter { it.packageName in state.selected })
        onDismiss()
    }
    val onSelect: (AppInfo) -> Unit = { item ->
        if (multiSelect) {
            // Assigning a new set, not mutating one, is what makes the state change visible to
            // Compose.
            state.selected = if (item.packageName in state.selected) {
                state.selected - item.packageName
            } else {
                state.selected + item.packageName
            }
        } else {
            // Single mode replaces the selection and confirms at once, so the first tap closes the
            // dialog.
            state.selected = setOf(item.packageName)
            confirm()
        }
    }
    // Both branches get the same state and callbacks, so switching style keeps the selection.
    if (LocalUiMode.current == UiMode.Miuix) {
        MiuixAppPicker(title, state, filtered, multiSelect, selectableSystemApps, onSelect, confirm, onDismiss)
    } else {
        MaterialAppPicker(title, state, filtered, multiSelect, selectableSystemApps, onSelect, confirm, onDismiss)
    }
}

/**
 * The Material3 form: search field, filter chips, optional selection bar and the scrolling list
 * inside an AlertDialog.
 */
@Composable
private fun MaterialAppPicker(
    title: String,
    state: AppPickerUiState,
    filtered: List<AppInfo>?,
    multiSelect: Boolean,
    selectableSystemApps: Boolean,
    onSelect: (AppInfo) -> Unit,
    confirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // The clear button appears only while the query is non-empty.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = { state.query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = AppPickerDialogSingletons.searchPlaceholder,
                    leadingIcon = AppPickerDialogSingletons.materialSearchIcon,
                    trailingIcon = if (state.query.isNotEmpty()) {
                        { IconButton(onClick = { state.query = "" }, content = AppPickerDialogSingletons.materialClearIcon) }
                    } else null,
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = state.isReverse,
                        onClick = { state.isReverse = !state.isReverse },
                        label = AppPickerDialogSingletons.reverseLabel,
                    )
                    // The system-apps chip exists only when system apps are selectable.
                    if (selectableSystemApps) {
                        FilterChip(
                            selected = state.showSystem,
                            onClick = { state.showSystem = !state.showSystem },
                            label = AppPickerDialogSingletons.systemAppLabel,
                        )
                    }
                }
                if (multiSelect) SelectionBar(state, filtered)
                // The 400 dp cap makes a long list scroll inside the dialog instead of growing it.
                Box(Modifier.heightIn(max = 400.dp).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The null check must come before isEmpty because the list is nullable.
                    when {
                        filtered == null -> AppPickerDialogSingletons.materialLoadingIndicator()
                        filtered.isEmpty() -> AppPickerDialogSingletons.materialEmptyText()
                        else -> LazyColumn {
                            // Each app is keyed by its package name, so rows keep their identity
                            // when the filter or order changes. LazyColumn rejects duplicate keys,
                            // so one package must not appear twice.
                            val rows = MaterialAppPickerItemContent(filtered, filtered, multiSelect, state, onSelect)
                            items(
                                count = filtered.size,
                                key = MaterialAppPickerKey({ _, app -> app.packageName }, filtered),
                                contentType = MaterialAppPickerType(filtered),
                            ) { index -> rows.Item(this, index) }
                        }
                    }
                }
            }
        },
        confirmButton = {
            if (multiSelect) TextButton(onClick = confirm, content = AppPickerDialogSingletons.okLabel)
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = if (multiSelect) {
                    // The two cancel labels are separate instances with the same text.
                    AppPickerDialogSingletons.multiSelectCancelLabel
                } else {
                    AppPickerDialogSingletons.singleSelectCancelLabel
                },
            )
        },
    )
}

/**
 * The Miuix form: the filters sit behind a toggle in the search field, and the buttons sit in a
 * row under the list.
 */
@Composable
private fun MiuixAppPicker(
    title: String,
    state: AppPickerUiState,
    filtered: List<AppInfo>?,
    multiSelect: Boolean,
    selectableSystemApps: Boolean,
    onSelect: (AppInfo) -> Unit,
    confirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Local to this composable, so the filter rows start hidden each time the dialog is opened.
    var showFilter by remember { mutableStateOf(false) }
    // show is always true, so the caller opens or closes the dialog by composing it or not.
    OverlayDialog(show = true, title = title, onDismissRequest = onDismiss) {
        top.yukonga.miuix.kmp.basic.TextField(
            value = state.query,
            onValueChange = { state.query = it },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(R.string.appinfo_search_hint),
            useLabelAsPlaceholder = true,
            singleLine = true,
            leadingIcon = AppPickerDialogSingletons.miuixSearchIcon,
            trailingIcon = {
                Row {
                    if (state.query.isNotEmpty()) {
                        top.yukonga.miuix.kmp.basic.IconButton(
                            onClick = { state.query = "" },
                            content = AppPickerDialogSingletons.miuixClearIcon,
                        )
                    }
                    top.yukonga.miuix.kmp.basic.IconButton(
                        onClick = { showFilter = !showFilter },
                        modifier = Modifier.padding(end = 8.dp),
                        content = AppPickerDialogSingletons.miuixFilterIcon,
                    )
                }
            },
        )
        // These rows write the same state fields as the Material chips.
        if (showFilter) {
            AppCheckRow(stringResource(R.string.appinfo_reverse), state.isReverse) { state.isReverse = !state.isReverse }
            if (selectableSystemApps) {
                AppCheckRow(stringResource(R.string.appinfo_system_app), state.showSystem) {
                    state.showSystem = !state.showSystem
                }
            }
        }
        if (multiSelect) SelectionBar(state, filtered)
        Box(
            Modifier.heightIn(max = 400.dp).fillMaxWidth().padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            when {
                filtered == null -> AppPickerDialogSingletons.miuixLoadingIndicator()
                filtered.isEmpty() -> AppPickerDialogSingletons.miuixEmptyText()
                else -> LazyColumn {
                    val rows = MiuixAppPickerItemContent(filtered, filtered, multiSelect, state, onSelect)
                    items(
                        count = filtered.size,
                        key = MiuixAppPickerKey({ _, app -> app.packageName }, filtered),
                        contentType = MiuixAppPickerType(filtered),
                    ) { index -> rows.Item(this, index) }
                }
            }
        }
        // Cancel is always present and OK only in multi mode. With weight 1f each, a lone Cancel
        // fills the row.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            top.yukonga.miuix.kmp.basic.TextButton(
                text = stringResource(android.R.string.cancel),
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
            )
            if (multiSelect) {
                top.yukonga.miuix.kmp.basic.TextButton(
                    text = stringResource(android.R.string.ok),
                    onClick = confirm,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                )
            }
        }
    }
}

/** "Selected n" with select all (the listed apps) and deselect all. */
@Composable
private fun SelectionBar(state: AppPickerUiState, filtered: List<AppInfo>?) {
    // Shown only in multi-select mode by both pickers.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The count covers every selected package, including ones the current filter hides.
        AppListText(stringResource(R.string.appinfo_selected_count, state.selected.size), Modifier.weight(1f))
        // Adds the listed apps to the existing selection, so earlier picks that are hidden are
        // kept. While loading, it adds nothing.
        TextButton(onClick = { state.selected = state.selected + filtered.orEmpty().map { it.packageName } }) {
            Text(stringResource(R.string.appinfo_select_all))
        }
        // Clears everything, hidden picks included.
        TextButton(onClick = { state.selected = emptySet() }) {
            Text(stringResource(R.string.appinfo_deselect_all))
        }
    }
}

/** A Material picker row: the app, and a check box (several) or radio button (one). */
@Composable
internal fun MaterialAppRow(item: AppInfo, multiMode: Boolean, selected: Boolean, onClick: () -> Unit) {
    // The check box and radio button have null handlers, so taps go to the row's onClick.
    MaterialListItem(
        onClick = onClick,
        headlineContent = { Text(item.name) },
        supportingContent = { Text(item.packageName) },
        leadingContent = { AppIcon(item) },
        trailingContent = {
            if (multiMode) Checkbox(checked = selected, onCheckedChange = null)
            else RadioButton(selected = selected, onClick = null)
        },
    )
}

/** A Miuix picker row: the app and its check box. */
@Composable
internal fun MiuixAppRow(item: AppInfo, multiMode: Boolean, selected: Boolean, onClick: () -> Unit) {
    // In single mode only the selected row shows a check box. ToggleableState(selected) maps true
    // to On and false to Off.
    MiuixListItem(
        title = item.name,
        summary = item.packageName,
        onClick = onClick,
        leadingIcon = { AppIcon(item) },
        trailing = if (multiMode || selected) {
            { top.yukonga.miuix.kmp.basic.Checkbox(state = ToggleableState(selected), onClick = null) }
        } else null,
    )
}
