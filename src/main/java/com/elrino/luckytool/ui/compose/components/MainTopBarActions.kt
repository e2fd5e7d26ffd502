/*
 * Builds the top-bar action rows for three screens from TopBarActionButton calls. Each button gets
 * a click handler from the caller, a localized content description, and both a Material and a
 * Miuix icon. The screens differ only in which buttons appear: search, restart and version info;
 * restart and about; or a single optimize action.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.elrino.luckytool.R

import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Close2
import top.yukonga.miuix.kmp.icon.extended.Info
import top.yukonga.miuix.kmp.icon.extended.Search
import top.yukonga.miuix.kmp.icon.extended.Tune

/**
 * Emits three buttons in a fixed order: search, restart, version info.
 */
@Composable
fun FunctionTopBarActions(
    onSearch: () -> Unit,
    onRestart: () -> Unit,
    onVersionInfo: () -> Unit
) {
    TopBarActionButton(
        onClick = onSearch,
        contentDescription = stringResource(R.string.menu_search),
        materialIcon = Icons.Outlined.Search,
        miuixIcon = MiuixIcons.Search
    )
    // Restart pairs the power icon with Miuix Close2, the same pairing HomeTopBarActions uses.
    TopBarActionButton(
        onClick = onRestart,
        contentDescription = stringResource(R.string.menu_reboot),
        materialIcon = Icons.Filled.PowerSettingsNew,
        miuixIcon = MiuixIcons.Close2
    )
    TopBarActionButton(
        onClick = onVersionInfo,
        contentDescription = stringResource(R.string.menu_versioninfo),
        materialIcon = Icons.Outlined.Info,
        miuixIcon = MiuixIcons.Info
    )
}

/**
 * Reuses the restart button, but labels its info icon with the about title rather than version
 * info.
 */
@Composable
fun HomeTopBarActions(
    onRestart: () -> Unit,
    onAbout: () -> Unit
) {
    TopBarActionButton(
        onClick = onRestart,
        contentDescription = stringResource(R.string.menu_reboot),
        materialIcon = Icons.Filled.PowerSettingsNew,
        miuixIcon = MiuixIcons.Close2
    )
    TopBarActionButton(
        onClick = onAbout,
        contentDescription = stringResource(R.string.about_title),
        materialIcon = Icons.Outlined.Info,
        miuixIcon = MiuixIcons.Info
    )
}

/**
 * One tune-icon action labelled with the optimize-apps string.
 */
@Composable
fun OtherTopBarActions(
    onOptimize: () -> Unit
) {
    TopBarActionButton(
        onClick = onOptimize,
        contentDescription = stringResource(R.string.action_optimize_apps),
        materialIcon = Icons.Outlined.Tune,
        miuixIcon = MiuixIcons.Tune
    )
}
