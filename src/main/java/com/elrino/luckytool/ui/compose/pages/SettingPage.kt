/*
 * Shows the settings page: an interface-style choice, a link to the theme page, and backup,
 * restore and clear actions for the preference files named by PrefsBackupCodec. Backup and restore
 * each open a confirmation dialog whose OK button launches a system document picker, and the
 * picker's result callback then writes the encoded JSON out or reads a file in and restores it.
 * Each outcome is reported with a short toast, and the restore, clear and ui-mode paths end with
 * ThemePrefs.notifyChanged so the theme is read again.
 */
package com.elrino.luckytool.ui.compose.pages

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.ChoiceItem
import com.elrino.luckytool.ui.compose.components.material.MaterialPageScaffold
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.ThemePrefs
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PrefState
import com.elrino.luckytool.utils.PrefsBackupCodec
import com.elrino.luckytool.ui.compose.pages.SettingPageSingletons as Pieces

/**
 * 设置页：界面风格、主题入口，以及四个配置文件的备份、恢复与清空。
 * 备份与恢复先确认，再经系统文件选择器写出或读入；恢复与清空后外壳立即重读主题设置。
 */
@Composable
fun SettingPage(onOpenTheme: () -> Unit) {
    val context = LocalContext.current
    // Opened on ThemePrefs.PREFS_NAME, the same file ThemeScreen edits, so the ui-mode choice
    // below is stored next to the other theme keys.
    val prefs = remember { PrefState.of(context, ThemePrefs.PREFS_NAME) }
    var showBackup by remember { mutableStateOf(false) }
    var showRestore by remember { mutableStateOf(false) }
    var showClear by remember { mutableStateOf(false) }
    // Non-null while a single-choice dialog is open; PendingChoiceDialog below draws it and resets
    // it to null.
    var choice by remember { mutableStateOf<PendingChoice?>(null) }
    val uiMode = LocalUiMode.current
    // When the picker is cancelled the uri is null, and the callback returns early with no write
    // and no toast.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Any failure, such as a null stream hitting the !! or an exception while encoding or
        // writing, turns into a false result and shows the error toast instead of crashing.
        val ok = runCatching {
            context.contentResolver.openOutputStream(uri)!!.use { it.write(PrefsBackupCodec.encode(context).toByteArray()) }
        }.isSuccess
        toast(context, if (ok) R.string.data_backup_complete else R.string.data_backup_error)
    }
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A file that is not a backup, or a value of the wrong type, restores nothing.
        val ok = runCatching {
            // The whole file is read into memory as UTF-8 text, the default charset of reader(),
            // before it is decoded.
            val text = context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
            PrefsBackupCodec.restore(context, PrefsBackupCodec.decode(text))
        }.isSuccess
        // Runs whether the restore succeeded or not, so the theme always rereads whatever is
        // stored after the attempt.
        ThemePrefs.notifyChanged()
        toast(context, if (ok) R.string.data_restore_complete else R.string.data_backup_error)
    }
    // One preference name per line; both the backup and the restore dialogs show this text as
    // their body.
    val fileNames = PrefsBackupCodec.preferenceNames.joinToString("\n")

    MaterialPageScaffold(stringResource(R.string.nav_setting)) { innerPadding ->
        val uiModeTitle = stringResource(R.string.settings_ui_mode)
        val themeTitle = stringResource(R.string.settings_theme)
        val backupTitle = stringResource(R.string.backup_data)
        val restoreTitle = stringResource(R.string.restore_data)
        val clearTitle = stringResource(R.string.clear_all_data)
        PageScopeScreen(innerPadding, prefs) {
            // The summary shows the current mode's name, and the dialog lists every UiMode entry
            // with that name as both key and title, so confirming stores the name as a string
            // under KEY_UI_MODE.
            click(
                title = uiModeTitle,
                summary = uiMode.name,
                leading = Pieces.uiModeIcon,
                onClick = {
                    choice = PendingChoice(uiModeTitle, UiMode.entries.map { ChoiceItem(it.name, it.name) }, uiMode.name) { key ->
                        prefs.set(ThemePrefs.KEY_UI_MODE, key)
                        ThemePrefs.notifyChanged()
                    }
                },
            )
            click(
                title = themeTitle,
                leading = Pieces.themeIcon,
                trailing = Pieces.themeArrow,
                onClick = onOpenTheme,
            )
            group()
            click(title = backupTitle, leading = Pieces.backupIcon, onClick = { showBackup = true })
            click(title = restoreTitle, leading = Pieces.restoreIcon, onClick = { showRestore = true })
            click(title = clearTitle, leading = Pieces.clearIcon, onClick = { showClear = true })
        }
    }

    PendingChoiceDialog(choice, onDismiss = { choice = null })
    if (showBackup) {
        // OK hides this dialog before launching the picker with the suggested file name
        // LuckyTool_backup.json.
        AlertDialog(
            onDismissRequest = { showBackup = false },
            title = { Text(stringResource(R.string.backup_data)) },
            text = { Text(fileNames) },
            confirmButton = {
                TextButton(onClick = {
                    showBackup = false
                    backupLauncher.launch("LuckyTool_backup.json")
                }, content = Pieces.backupLabel)
            },
            dismissButton = { TextButton(onClick = { showBackup = false }, content = Pieces.backupCancelLabel) },
        )
    }
    if (showRestore) {
        // The picker filters by these three MIME types only; whether the chosen file really is a
        // backup is decided later by decode.
        AlertDialog(
            onDismissRequest = { showRestore = false },
            title = { Text(stringResource(R.string.restore_data)) },
            text = { Text(fileNames) },
            confirmButton = {
                TextButton(onClick = {
                    showRestore = false
                    restoreLauncher.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
                }, content = Pieces.restoreLabel)
            },
            dismissButton = { TextButton(onClick = { showRestore = false }, content = Pieces.restoreCancelLabel) },
        )
    }
    if (showClear) {
        // Clearing uses no picker and shows no toast: confirming clears the files at once and then
        // asks the theme to reread.
        AlertDialog(
            onDismissRequest = { showClear = false },
            text = Pieces.clearMessage,
            confirmButton = {
                TextButton(onClick = {
                    showClear = false
                    PrefsBackupCodec.clear(context)
                    ThemePrefs.notifyChanged()
                }, content = Pieces.clearOkLabel)
            },
            dismissButton = { TextButton(onClick = { showClear = false }, content = Pieces.clearCancelLabel) },
        )
    }
}

private fun toast(context: Context, res: Int) {
    Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
}
