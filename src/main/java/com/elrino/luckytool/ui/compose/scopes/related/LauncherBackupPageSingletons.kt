/*
 * Holds one composable label, the cancel text for a launcher backup page, as a RowScope lambda
 * that button content slots can take.
 */
package com.elrino.luckytool.ui.compose.scopes.related

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.elrino.luckytool.R

object LauncherBackupPageSingletons {
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text =  androidx.compose.ui.res.stringResource(R.string.launcher_backup_cancel)
        )
    }
}
