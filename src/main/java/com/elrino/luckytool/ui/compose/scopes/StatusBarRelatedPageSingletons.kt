/*
 * Holds shared composables for a whitelist setting: a text label and a row that shows the saved
 * package set and opens an app picker. The row collects the whitelist from PrefState as a
 * lifecycle-aware flow. It reads the enable flag with a single getBoolean call. It then picks the
 * Miuix or the Material list item from LocalUiMode. Tapping an enabled row sets the local expanded
 * flag, which shows the picker. Confirming the picker stores the chosen package names under the
 * same key.
 */
package com.elrino.luckytool.ui.compose.scopes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.AppPickerDialog
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.ui.compose.components.material.MaterialListItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixListItem
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode

/**
 * Because this is an object, each lambda is created once and every caller shares that same
 * instance.
 */
internal object StatusBarRelatedPageSingletons {
    /**
     * Only the Material branch uses this label, as leading content; the Miuix branch passes the
     * same string as its title.
     */
    internal val whitelistLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.set_custom_music_fluid_cloud_whitelist))
    }

    // Whitelist entry for the music fluid cloud; disabled while the fluid cloud display is turned off
    internal val fluidCloudWhitelistRow: @Composable PrefScopeBuilder.(Int) -> Unit = { slot ->
        val whitelist by state.stringSetFlow("set_custom_music_fluid_cloud_whitelist")
            .collectAsStateWithLifecycle()
        val enabled = !state.getBoolean("disable_music_fluid_cloud_display")
        var expanded by remember { mutableStateOf(false) }
        val uiMode = LocalUiMode.current
        if (uiMode == UiMode.Miuix) {
            // The summary is the set's toString, so two packages show as "[a.b, c.d]". onClick
            // checks enabled itself, so the picker opens only while the fluid cloud display is not
            // disabled.
            MiuixListItem(
                title = stringResource(R.string.set_custom_music_fluid_cloud_whitelist),
                summary = whitelist.toString(),
                onClick = { if (enabled) expanded = true },
                enabled = enabled,
            )
        } else {
            // The Box adds 16dp of horizontal padding around the Material item. The colors come
            // from itemColors(slot), so the slot given to this lambda decides how the item is
            // colored.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart,
                content = {
                    MaterialListItem(
                        onClick = { if (enabled) expanded = true },
                        enabled = enabled,
                        colors = itemColors(slot),
                        leadingContent = whitelistLabel,
                        trailingContent = { Text(text = whitelist.toString()) },
                    )
                },
            )
        }
        if (expanded) {
            // System apps can be picked, and the current whitelist is preselected. On confirm, the
            // chosen apps are mapped to package names and stored as a set, so duplicate names
            // collapse into one.
            AppPickerDialog(
                title = stringResource(R.string.set_custom_music_fluid_cloud_whitelist),
                selectableSystemApps = true,
                initialSelected = whitelist,
                onDismiss = { expanded = false },
                onConfirm = { apps ->
                    state.set("set_custom_music_fluid_cloud_whitelist", apps.map { it.packageName }.toSet())
                },
            )
        }
    }
}
