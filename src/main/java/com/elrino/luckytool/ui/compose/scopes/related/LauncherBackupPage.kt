/*
 * Builds a settings page for backing up, importing, restoring and deleting launcher snapshot
 * files. Page state lives in Compose mutable states on this object, and buildPrefs reads them on
 * every rebuild. A pinned custom item at the top of the page collects the host busy flows, shows
 * the confirm dialogs and owns the coroutine scope and the file picker. It also publishes that
 * scope and picker into object slots, which the click handlers then call. Each task goes through
 * LauncherBackupTransfer, writes a result notice and then reloads the snapshot list.
 */
package com.elrino.luckytool.ui.compose.scopes.related

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder
import com.elrino.luckytool.ui.compose.scopes.ScopePageSpec
import com.elrino.luckytool.utils.LauncherBackupHint
import com.elrino.luckytool.utils.LauncherBackupPrefs
import com.elrino.luckytool.utils.LauncherBackupTransfer
import com.elrino.luckytool.utils.LauncherBackupUtils
import com.elrino.luckytool.utils.LauncherSnapshot
import com.elrino.luckytool.utils.LauncherSnapshotTag
import com.elrino.luckytool.utils.LauncherTaskError
import com.elrino.luckytool.utils.LauncherTaskResult
import com.elrino.luckytool.utils.formatFileSize
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object LauncherBackupPage {

    /**
     * Package names handed to the page spec as its scopes.
     */
    private val LAUNCHER_SCOPE_PACKAGES =
        arrayOf("com.android.launcher", "com.oplus.launcher", "com.oppo.launcher")

    /** 快照列表（Compose 状态）。 */
    private val snapshotsState = mutableStateOf<List<LauncherSnapshot>>(emptyList())
    /**
     * This state has two writers: launchTask around its own block, and the LaunchedEffect that
     * mirrors LauncherBackupTransfer.busy. Whichever writes last decides what the page shows.
     */
    private val busyState = mutableStateOf(false)
    /**
     * Only read when busy is true, where its attempt and total fill in the waiting-for-launcher
     * status.
     */
    private val busyHintState = mutableStateOf<LauncherBackupHint?>(null)
    /**
     * When this is blank, statusText falls through to the launcher-detection messages.
     */
    private val noticeState = mutableStateOf("")
    /**
     * A non-null value shows the matching confirm dialog; confirming or dismissing sets it back to
     * null.
     */
    private val pendingRestoreState = mutableStateOf<LauncherSnapshot?>(null)
    private val pendingDeleteState = mutableStateOf<LauncherSnapshot?>(null)

    /**
     * Both slots are non-null while the page's first (pinned) item is composed, that is while the page is shown.
     */
    private var pageScope: CoroutineScope? = null
    /**
     * While this is null, tapping the import item does nothing.
     */
    private var importLauncher: (() -> Unit)? = null

    val spec = ScopePageSpec(
        "launcher_backup",
        "ModulePrefs",
        "",
        scopes = LAUNCHER_SCOPE_PACKAGES,
        restartEnabled = true,
        prefs = { buildPrefs() },
    )

    /**
     * The state values are read once at the top, so every item in one build agrees on busy, notice
     * and the snapshot list. requireNotNull throws IllegalArgumentException if the builder has no
     * context.
     */
    private fun PrefScopeBuilder.buildPrefs() {
        val ctx = requireNotNull(context) { "ScopeScreen 未注入 Context" }
        val busy = busyState.value
        val hint = busyHintState.value
        val notice = noticeState.value
        val snapshots = snapshotsState.value
        // A null package disables backup-now and the snapshot restore taps, and the status text
        // then reports that no launcher was found.
        val launcherPackage = LauncherBackupUtils.detectLauncherPackage(ctx)

        // 自定义 item（非 preference）：任务 scope、Compose 状态消费与导入 picker 都需要
        // 一个 Composable 节点承载。它是页面的第一项，并被钉住，滚动多远都保持组合。
        custom(bare = true, fillMaxSize = true) {
            // This scope is cancelled when the item leaves composition, which also cancels any
            // import or restore started from it.
            val scope = rememberCoroutineScope()
            val pinnable = LocalPinnableContainer.current
            DisposableEffect(pinnable) {
                // Pinning keeps this item composed when it scrolls out of a lazy list, so the
                // scope and the slots stay valid. With no pinnable container, nothing is pinned.
                val handle = pinnable?.pin()
                onDispose { handle?.release() }
            }

            // StateFlow → Compose State，随 lifecycle 停止/恢复收集
            val hostBusy by LauncherBackupTransfer.busy.collectAsStateWithLifecycle()
            val hostHint by LauncherBackupTransfer.busyHint.collectAsStateWithLifecycle()

            // 系统 GetContent 选择文件后导入
            val pickImport = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri != null) {
                    // After an import, the result goes into the notice and the list is reloaded so
                    // the new file shows up.
                    scope.launch {
                        noticeState.value = resultText(ctx, LauncherBackupTransfer.importFile(ctx, uri))
                        reload()
                    }
                }
            }

            // 把 scope 和 launcher 挂到 object 槽位，供 click 的 onClick 调用
            DisposableEffect(pickImport, scope) {
                pageScope = scope
                importLauncher = { pickImport.launch("*/*") }
                onDispose {
                    pageScope = null
                    importLauncher = null
                }
            }

            // 每次 StateFlow 的值变化就同步到 object 上的 mutableStateOf
            LaunchedEffect(hostBusy) { busyState.value = hostBusy }
            LaunchedEffect(hostHint) { busyHintState.value = hostHint }

            // 首次进入：先接管 host 的回退配置，再刷新快照列表
            LaunchedEffect(Unit) {
                LauncherBackupTransfer.adoptHostFallback(ctx)
                reload()
            }

            // restoreConfirmed clears the pending snapshot before it launches the restore, so the
            // dialog closes right away.
            pendingRestoreState.value?.let { snapshot ->
                SnapshotConfirmDialog(
                    title = stringResource(R.string.launcher_backup_restore_title),
                    message = stringResource(R.string.launcher_backup_restore_message, snapshot.fileName),
                    confirmText = stringResource(R.string.launcher_backup_restore_confirm),
                    onConfirm = { restoreConfirmed(scope, ctx, snapshot) },
                    onDismiss = { pendingRestoreState.value = null },
                )
            }
            // The pending state is cleared first, and the delete then runs synchronously inside
            // the click callback.
            pendingDeleteState.value?.let { snapshot ->
                SnapshotConfirmDialog(
                    title = stringResource(R.string.launcher_backup_delete_title),
                    message = stringResource(R.string.launcher_backup_delete_message, snapshot.fileName),
                    confirmText = stringResource(R.string.launcher_backup_delete_confirm),
                    onConfirm = {
                        pendingDeleteState.value = null
                        deleteNow(ctx, snapshot)
                    },
                    onDismiss = { pendingDeleteState.value = null },
                )
            }
        }

        category(ctx.getString(R.string.launcher_backup_category_settings))
        switch(
            key = "launcher_backup_auto_enabled",
            title = ctx.getString(R.string.launcher_backup_auto),
            summary = ctx.getString(R.string.launcher_backup_auto_summary),
        )
        // Labels and stored values are mapped from the same INTERVAL_HOURS array in the same
        // order, so entry i always matches value i. The default "24" is stored as a string, like
        // the entry values.
        list(
            key = "launcher_backup_auto_interval",
            title = ctx.getString(R.string.launcher_backup_interval),
            summary = ctx.getString(R.string.launcher_backup_interval_summary),
            entries = LauncherBackupPrefs.INTERVAL_HOURS.map { intervalLabel(ctx, it) }.toTypedArray(),
            entryValues = LauncherBackupPrefs.INTERVAL_HOURS.map { it.toString() }.toTypedArray(),
            default = "24",
        )

        category(ctx.getString(R.string.launcher_backup_category_actions))
        // Tapping this item only refreshes the list, which in turn updates the last-auto summary.
        click(
            title = ctx.getString(R.string.launcher_backup_last_auto),
            summary = lastAutoText(ctx, snapshots),
            onClick = ::reload,
        )
        click(
            title = ctx.getString(R.string.launcher_backup_status),
            summary = statusText(ctx, busy, hint, notice, launcherPackage),
            onClick = ::reload,
        )
        // Enabled only when no task is running and a launcher package was detected. launchTask
        // wraps the backup so busyState covers it.
        click(
            title = ctx.getString(R.string.launcher_backup_backup_now),
            summary = ctx.getString(R.string.launcher_backup_backup_now_summary),
            enabled = !busy && launcherPackage != null,
            onClick = { launchTask { backupNow(ctx) } },
        )
        // Disabled while busy. The picker accepts any MIME type, and the file is checked later by
        // importFile.
        click(
            title = ctx.getString(R.string.launcher_backup_import),
            summary = ctx.getString(R.string.launcher_backup_import_summary),
            enabled = !busy,
            onClick = { importLauncher?.invoke() },
        )
        click(
            title = ctx.getString(R.string.launcher_backup_root),
            summary = LauncherBackupTransfer.backupDir().absolutePath,
            onClick = ::reload,
        )

        category(ctx.getString(R.string.launcher_backup_category_history))
        // With no snapshots, a single disabled placeholder row takes the place of the history.
        if (snapshots.isEmpty()) {
            click(title = ctx.getString(R.string.launcher_backup_empty), enabled = false)
        } else {
            // Each row is keyed by its file name so that it keeps its identity across reloads.
            // Tapping a row only asks for confirmation; while busy, both the long press (null) and
            // the trailing delete action are disabled.
            snapshots.forEach { snapshot ->
                click(
                    itemKey = "snapshot:${snapshot.fileName}",
                    title = snapshotTitle(ctx, snapshot),
                    summary = snapshotSummary(ctx, snapshot),
                    enabled = !busy && launcherPackage != null,
                    onClick = { pendingRestoreState.value = snapshot },
                    onLongClick = if (busy) null else { { pendingDeleteState.value = snapshot } },
                    highlighted = true,
                    trailing = {
                        SnapshotDeleteAction(
                            enabled = !busy,
                            onClick = { pendingDeleteState.value = snapshot },
                        )
                    },
                )
            }
        }

    }

    /**
     * listSnapshots runs on the calling thread. The state is only written when the new list
     * differs by equals, which avoids a rebuild when nothing changed.
     */
    private fun reload() {
        val snapshots = LauncherBackupTransfer.listSnapshots()
        if (snapshots != snapshotsState.value) {
            snapshotsState.value = snapshots
        }
    }

    /**
     * Returns without running the block if no page scope is published. The finally resets
     * busyState even when the block throws or is cancelled.
     */
    private fun launchTask(block: suspend () -> Unit) {
        val scope = pageScope ?: return
        scope.launch {
            busyState.value = true
            try {
                block()
            } finally {
                busyState.value = false
            }
        }
    }

    /**
     * This launches directly on the given scope rather than through launchTask, so busyState
     * changes here only through the mirrored host flow.
     */
    private fun restoreConfirmed(scope: CoroutineScope, context: Context, snapshot: LauncherSnapshot) {
        pendingRestoreState.value = null
        scope.launch { restoreNow(context, snapshot) }
    }

    /**
     * The busy text is shown first, then replaced by the result once backup returns.
     */
    private suspend fun backupNow(context: Context) {
        noticeState.value = context.getString(R.string.launcher_backup_busy)
        noticeState.value = resultText(context, LauncherBackupTransfer.backup(context, LauncherSnapshotTag.MANUAL))
        reload()
    }

    private suspend fun restoreNow(context: Context, snapshot: LauncherSnapshot) {
        noticeState.value = context.getString(R.string.launcher_backup_busy)
        // The file is resolved by name inside the backup directory, not taken from the snapshot
        // object.
        val file = File(LauncherBackupTransfer.backupDir(), snapshot.fileName)
        // A successful restore shows the result_sent text rather than resultText's success text
        // with the file name.
        noticeState.value = when (val result = LauncherBackupTransfer.restore(context, file)) {
            is LauncherTaskResult.Success -> context.getString(R.string.launcher_backup_result_sent)
            else -> resultText(context, result)
        }
        reload()
    }

    /**
     * On success, the row is removed locally by file name without listing the directory again. On
     * failure, the list is reloaded to match what is on disk.
     */
    private fun deleteNow(context: Context, snapshot: LauncherSnapshot) {
        when (val result = LauncherBackupTransfer.delete(context, snapshot)) {
            is LauncherTaskResult.Success -> {
                snapshotsState.value = snapshotsState.value.filter { it.fileName != snapshot.fileName }
                noticeState.value = context.getString(R.string.launcher_backup_delete_ok, result.file.name)
            }
            is LauncherTaskResult.Failure -> {
                noticeState.value = context.getString(R.string.launcher_backup_result_failed, errorText(context, result))
                reload()
            }
        }
    }

    /**
     * The checks run in priority order: busy with a hint, then busy, then a non-blank notice, then
     * a missing launcher, then ready. For example, busy=true with a hint of attempt 2 and total 5
     * gives the waiting text filled with 2 and 5, whatever the notice says.
     */
    private fun statusText(
        context: Context,
        busy: Boolean,
        hint: LauncherBackupHint?,
        notice: String,
        launcherPackage: String?,
    ): String = when {
        busy && hint != null -> context.getString(
            R.string.launcher_backup_waiting_launcher,
            hint.attempt,
            hint.total,
        )
        busy -> context.getString(R.string.launcher_backup_busy)
        notice.isNotBlank() -> notice
        launcherPackage == null -> context.getString(R.string.launcher_backup_no_launcher)
        else -> context.getString(R.string.launcher_backup_ok_ready, launcherPackage)
    }

    /**
     * Success joins the ok label and the file name with " · ". Failure wraps errorText in the
     * failed template.
     */
    private fun resultText(context: Context, result: LauncherTaskResult): String = when (result) {
        is LauncherTaskResult.Success -> "${context.getString(R.string.launcher_backup_result_ok)} · ${result.file.name}"
        is LauncherTaskResult.Failure -> context.getString(
            R.string.launcher_backup_result_failed,
            errorText(context, result),
        )
    }

    /**
     * An exhaustive when over the error enum. Only some cases pass result.detail into their
     * string.
     */
    private fun errorText(context: Context, result: LauncherTaskResult.Failure): String = when (result.error) {
        LauncherTaskError.NO_LAUNCHER -> context.getString(R.string.launcher_backup_no_launcher)
        LauncherTaskError.CREATE_FAILED -> context.getString(R.string.launcher_backup_err_create, result.detail)
        LauncherTaskError.FILE_EXISTS -> context.getString(R.string.launcher_backup_err_exists, result.detail)
        LauncherTaskError.GRANT_FAILED -> context.getString(R.string.launcher_backup_err_grant, result.detail)
        LauncherTaskError.SEND_FAILED -> context.getString(R.string.launcher_backup_send_failed)
        LauncherTaskError.TIMEOUT -> context.getString(R.string.launcher_backup_err_timeout)
        LauncherTaskError.EMPTY_FILE -> context.getString(R.string.launcher_backup_err_empty, result.detail)
        LauncherTaskError.PRE_RESTORE_FAILED -> context.getString(R.string.launcher_backup_err_pre_restore, result.detail)
        LauncherTaskError.INVALID_FILE -> context.getString(R.string.launcher_backup_err_invalid)
        LauncherTaskError.IO_ERROR -> context.getString(R.string.launcher_backup_err_io, result.detail)
    }

    /**
     * Takes the first AUTO snapshot in the order listSnapshots returned. If there is none, it
     * shows the never text.
     */
    private fun lastAutoText(context: Context, snapshots: List<LauncherSnapshot>): String {
        val latestAuto = snapshots.firstOrNull { it.tag == LauncherSnapshotTag.AUTO }
            ?: return context.getString(R.string.launcher_backup_auto_never)
        return formatStamp(latestAuto.timeMillis)
    }

    private fun snapshotTitle(context: Context, snapshot: LauncherSnapshot): String =
        "${formatStamp(snapshot.timeMillis)} · ${tagLabel(context, snapshot.tag)}"

    /**
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
     * threads. Locale.US keeps the digits ASCII, and the device's default time zone applies.
     */
    private fun formatStamp(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timeMillis))

    private fun snapshotSummary(context: Context, snapshot: LauncherSnapshot): String {
        // A size of zero or less shows "-". For example, a file with sizeBytes 0 gives "<fileName>
        // · -".
        val size = if (snapshot.sizeBytes <= 0) "-" else formatFileSize(snapshot.sizeBytes.toFloat())
        return "${snapshot.fileName} · $size"
    }

    private fun tagLabel(context: Context, tag: LauncherSnapshotTag): String = when (tag) {
        LauncherSnapshotTag.AUTO -> context.getString(R.string.launcher_backup_tag_auto)
        LauncherSnapshotTag.MANUAL -> context.getString(R.string.launcher_backup_tag_manual)
        LauncherSnapshotTag.PRE_RESTORE -> context.getString(R.string.launcher_backup_tag_pre_restore)
    }

    /**
     * 6, 12 and 48 have their own labels. Every other value, 24 included, gets the 24h label.
     */
    private fun intervalLabel(context: Context, hours: Int): String = when (hours) {
        6 -> context.getString(R.string.launcher_backup_interval_6h)
        12 -> context.getString(R.string.launcher_backup_interval_12h)
        48 -> context.getString(R.string.launcher_backup_interval_48h)
        else -> context.getString(R.string.launcher_backup_interval_24h)
    }
}
