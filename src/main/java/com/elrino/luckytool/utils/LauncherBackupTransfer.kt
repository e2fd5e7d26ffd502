/*
 * Moves launcher snapshot files between a fixed folder under Download and the launcher. For a
 * backup it pre-creates an empty target file, grants the launcher access to it through
 * FileProvider, sends the command, and polls the file until its size stops changing. Backup and
 * restore both run under one Mutex and publish a busy flag and per-attempt hints through
 * StateFlows, which are cleared in finally blocks. Restore first takes a PRE_RESTORE backup
 * through the same locked path, so it holds the lock across both steps. Listing, import, delete
 * and adopting files from the launcher's media folder do not take the mutex.
 */
package com.elrino.luckytool.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.elrino.luckytool.BuildConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 启动器备份的文件传送层
 *
 * - 存储目录固定为 Download/LuckyTool/launcher_backup 经 FileProvider 授权给桌面后派发指令
 * - 快照扩展名为 .ltbackup 旧 .zip 扩展在搬运时改名
 *
 * 同一时刻仅允许一个备份或恢复任务在飞，互斥由本对象内部持有。
 */
object LauncherBackupTransfer {

    /** 单次指令落盘确认的轮询间隔 */
    private const val POLL_INTERVAL_MS = 250L

    /** 连续多少轮文件大小稳定才视为落盘完成 */
    private const val STABLE_ROUNDS = 2

    /** 派发指令的最大轮数 每轮等待落盘确认 */
    const val DISPATCH_ATTEMPTS = 6

    /** 单轮落盘确认超时 超时进入下一轮重放 */
    const val ATTEMPT_TIMEOUT_MS = 5_000L

    /** FileProvider authority 后缀 */
    private const val PROVIDER_SUFFIX = ".FileProvider"

    /** 全局互斥 同一时刻仅一个搬运任务在飞 */
    private val mutex = Mutex()

    /**
     * Set to true only inside the mutex and reset in finally, so it is true exactly while a backup
     * or restore holds the lock.
     */
    private val _busy = MutableStateFlow(false)

    /** 搬运任务是否在飞 */
    val busy: StateFlow<Boolean> = _busy

    /**
     * Written each dispatch round by dispatchUntilWritten and reset to null when backup or restore
     * ends; a restore shows hints only during its PRE_RESTORE backup.
     */
    private val _busyHint = MutableStateFlow<LauncherBackupHint?>(null)

    /** 派发重试过程提示 第 N / 共 M 次等待 */
    val busyHint: StateFlow<LauncherBackupHint?> = _busyHint

    /**
     * Recomputed on every call and not created here; callers run mkdirs themselves when they need
     * the directory.
     */
    fun backupDir(): File =
        File(Environment.getExternalStorageDirectory(), "Download/LuckyTool/launcher_backup")

    /** 枚举当前目录可用快照 */
    fun listSnapshots(): List<LauncherSnapshot> {
        // A missing or unreadable directory makes listFiles return null or throw, and both become
        // an empty list; zero-length files are dropped before parsing.
        val entries = backupDir().runCatching {
            listFiles()?.filter { it.isFile && LauncherBackupUtils.isSnapshotFileName(it.name) && it.length() > 0 }
                ?.map { it.name to it.length() }.orEmpty()
        }.getOrDefault(emptyList())
        // Only name and length pairs are passed on, so callers rebuild a path from backupDir and
        // fileName, as delete does.
        return LauncherBackupUtils.parseSnapshotFiles(entries)
    }

    /**
     * 把宿主侧降级直写目录下的产物搬回 Download 扩展名与主路径同构
     * 失败仅跳过
     */
    suspend fun adoptHostFallback(context: Context) = withContext(Dispatchers.IO) {
        val target = backupDir()
        // If the directory cannot be made, nothing is adopted and no error is reported.
        if (!target.isDirectory && !target.mkdirs()) return@withContext
        // 旧畸形扩展名就地归一化 避免枚举不可见
        renameLegacyArchives(target)
        // hostFallbackDirs is empty when no launcher is detected, so the loop does nothing in that
        // case.
        for (fallback in hostFallbackDirs(context)) {
            val sources = fallback.runCatching {
                listFiles()?.toList()?.filter {
                    it.isFile && LauncherBackupUtils.isSnapshotFileName(it.name) && it.length() > 0
                }.orEmpty()
            }.getOrDefault(emptyList())
            sources.forEach { source ->
                val dest = File(target, source.name)
                runCatching {
                    // An existing file with the same name is not overwritten; matching lengths
                    // alone then count as success.
                    if (!dest.exists()) {
                        FileInputStream(source).use { input ->
                            FileOutputStream(dest).use { input.copyTo(it) }
                        }
                    }
                    // Length equality is the only completeness check, and the launcher-side source
                    // is deleted only after it passes.
                    check(dest.length() == source.length()) { "长度不一致" }
                    check(source.delete()) { "无法删除桌面侧副本" }
                }.onFailure {
                    // Deletes the destination when its length differs from the source, so a later
                    // pass copies it afresh instead of finding a file already there.
                    if (dest.isFile && dest.length() != source.length()) runCatching { dest.delete() }
                    // A failure is only logged, and the loop goes on to the next source file.
                    LogUtils.d(
                        "LauncherBackupTransfer", "adoptHostFallback", "搬运 ${source.name} 失败: ${it.message ?: it.javaClass.simpleName}"
                    )
                }
            }
        }
    }

    /** 旧 .zip 扩展名改为 .ltbackup 保留快照名 */
    private fun renameLegacyArchives(dir: File) {
        // Only .zip files whose name without the suffix parses as a snapshot name are renamed;
        // other .zip files are left alone.
        dir.runCatching {
            listFiles()?.toList()?.filter {
                it.isFile && it.name.endsWith(".zip") && it.length() > 0 &&
                    LauncherBackupUtils.parseSnapshotName(it.name.removeSuffix(".zip")) != null
            }.orEmpty()
        }.getOrDefault(emptyList()).forEach { legacy ->
            val renamed = File(dir, legacy.name.removeSuffix(".zip") + ".ltbackup")
            runCatching {
                // Never overwrites an existing .ltbackup; the .zip stays as it is and the conflict
                // is logged.
                check(!renamed.exists()) { "目标已存在 ${renamed.name}" }
                check(legacy.renameTo(renamed)) { "重命名失败" }
                LogUtils.d(
                    "LauncherBackupTransfer", "renameLegacyArchives", "改回扩展名 ${legacy.name}"
                )
            }.onFailure {
                LogUtils.d(
                    "LauncherBackupTransfer", "renameLegacyArchives", "改写 ${legacy.name} 失败: ${it.message ?: it.javaClass.simpleName}"
                )
            }
        }
    }

    /** 宿主侧降级直写目录 搬运时一并收编 */
    private fun hostFallbackDirs(context: Context): List<File> {
        // A throw or a null from launcher detection both mean there are no folders to adopt from.
        val launcherPackage = runCatching { LauncherBackupUtils.detectLauncherPackage(context) }
            .getOrNull() ?: return emptyList()
        // 桌面应用专属 media 目录
        return listOf(
            File(Environment.getExternalStorageDirectory(), "Android/media/$launcherPackage/launcher_backup"),
        )
    }

    /** 执行一次备份 全程持锁并置忙 */
    suspend fun backup(context: Context, tag: LauncherSnapshotTag): LauncherTaskResult {
        // A second caller suspends here until the running task finishes instead of being rejected.
        return mutex.withLock {
            _busy.value = true
            try {
                backupLocked(context, tag)
            } finally {
                _busy.value = false
                // Clears the last "attempt N of M" hint so it does not outlive the task.
                _busyHint.value = null
            }
        }
    }

    /**
     * 从指定快照文件恢复
     * 恢复前先留一份 PRE_RESTORE 快照 失败则不下发恢复。
     */
    suspend fun restore(context: Context, file: File): LauncherTaskResult {
        return mutex.withLock {
            _busy.value = true
            try {
                // Checked before the PRE_RESTORE backup, so an empty or missing source does not
                // cost a snapshot.
                if (!file.isFile || file.length() <= 0L) {
                    return@withLock LauncherTaskResult.Failure(LauncherTaskError.EMPTY_FILE, file.name)
                }
                // 恢复前先留一份 PRE_RESTORE 快照
                val pre = backupLocked(context, LauncherSnapshotTag.PRE_RESTORE, restoreSource = file)
                if (pre is LauncherTaskResult.Failure) {
                    // Wraps the backup error in the detail. For example, a timed-out backup of X
                    // gives "TIMEOUT: X", and a detail-less NO_LAUNCHER gives just "NO_LAUNCHER".
                    return@withLock LauncherTaskResult.Failure(
                        LauncherTaskError.PRE_RESTORE_FAILED, "${pre.error.name}${pre.detail.let { if (it.isEmpty()) "" else ": $it" }}"
                    )
                }
                val launcherPackage =
                    LauncherBackupUtils.detectLauncherPackage(context)
                        ?: return@withLock LauncherTaskResult.Failure(LauncherTaskError.NO_LAUNCHER)
                // Grants READ access and returns Success as soon as the command is sent; nothing
                // confirms the launcher applied it.
                dispatch(context, launcherPackage, file, LauncherBackupAccess.READ, ::buildRestore)
            } finally {
                _busy.value = false
                _busyHint.value = null
            }
        }
    }

    /** 把用户自选的系统文件拷入 Download目录 成为一条可见可恢复的快照。 */
    suspend fun importFile(context: Context, source: Uri): LauncherTaskResult =
        withContext(Dispatchers.IO) {
            // Any throw in the body, including from the copy, becomes IO_ERROR with the exception
            // message or class name.
            runCatching {
                val dir = backupDir()
                if (!dir.isDirectory && !dir.mkdirs()) {
                    return@runCatching LauncherTaskResult.Failure(
                        LauncherTaskError.CREATE_FAILED,
                        dir.absolutePath
                    )
                }
                // Named from the current time with the MANUAL tag; a same-named file is deleted
                // first and then replaced by the copy.
                val target =
                    File(dir, LauncherBackupUtils.backupFileName(System.currentTimeMillis(), LauncherSnapshotTag.MANUAL))
                if (target.exists()) target.delete()
                // A null stream from the resolver yields EMPTY_FILE.
                context.contentResolver.openInputStream(source)?.use { input ->
                    FileOutputStream(target).use { input.copyTo(it) }
                } ?: return@runCatching LauncherTaskResult.Failure(
                    LauncherTaskError.EMPTY_FILE,
                    target.name
                )
                // 拷入后做容器自检 不通过即删除并拒绝导入 读取失败按 IO_ERROR 处理
                val rejection = runCatching {
                    // validateContainer yields null to accept or an error to reject; a throw while
                    // reading maps to IO_ERROR.
                    target.inputStream().use { LauncherBackupUtils.validateContainer(it) }
                }.getOrElse { LauncherTaskError.IO_ERROR }
                if (rejection != null) {
                    runCatching { target.delete() }
                    return@runCatching LauncherTaskResult.Failure(rejection, target.name)
                }
                scan(context, target)
                // A zero-length copy reports EMPTY_FILE, but the file is not deleted here.
                if (target.length() <= 0L) {
                    return@runCatching LauncherTaskResult.Failure(
                        LauncherTaskError.EMPTY_FILE,
                        target.name
                    )
                }
                LauncherTaskResult.Success(target)
            }.getOrElse {
                LauncherTaskResult.Failure(LauncherTaskError.IO_ERROR, it.message ?: it.javaClass.simpleName)
            }
        }

    /** 删除快照 */
    fun delete(context: Context, snapshot: LauncherSnapshot): LauncherTaskResult {
        // The path is rebuilt from the fixed directory and the snapshot's file name.
        val target = File(backupDir(), snapshot.fileName)
        // A missing file counts as success, so a repeated delete does not fail.
        if (!target.exists()) return LauncherTaskResult.Success(target)
        val ok = runCatching { target.delete() }.getOrDefault(false)
        if (!ok) return LauncherTaskResult.Failure(LauncherTaskError.IO_ERROR, target.absolutePath)
        // Scanning after the delete lets the media store drop its entry for the file.
        scan(context, target)
        return LauncherTaskResult.Success(target)
    }

    // ─── 内部 ────────────────────────────────────────────────────────────

    private suspend fun backupLocked(
        context: Context,
        tag: LauncherSnapshotTag,
        restoreSource: File? = null
    ): LauncherTaskResult = withContext(Dispatchers.IO) {
        // Runs with the mutex already held by backup or restore. It reserves a timestamped file,
        // dispatches the backup command, then scans the file and evicts old snapshots only after a
        // confirmed write.
        val dir = backupDir()
        if (!dir.isDirectory && !dir.mkdirs()) {
            return@withContext LauncherTaskResult.Failure(LauncherTaskError.CREATE_FAILED, dir.absolutePath)
        }
        // Millisecond timestamps make names unique per call; two backups in the same millisecond
        // would hit FILE_EXISTS.
        val targetFile = File(dir, LauncherBackupUtils.backupFileName(System.currentTimeMillis(), tag))
        if (targetFile.exists()) {
            return@withContext LauncherTaskResult.Failure(LauncherTaskError.FILE_EXISTS, targetFile.name)
        }
        // 预建空文件 创建出错则中止
        runCatching { targetFile.createNewFile() }.onFailure {
            return@withContext LauncherTaskResult.Failure(LauncherTaskError.CREATE_FAILED, it.message ?: targetFile.absolutePath)
        }
        // With no launcher, the pre-created empty file is deleted before NO_LAUNCHER is returned.
        val launcherPackage =
            LauncherBackupUtils.detectLauncherPackage(context)
                ?: return@withContext LauncherTaskResult.Failure(LauncherTaskError.NO_LAUNCHER)
                    .also { runCatching { targetFile.delete() } }
        // 派发并等待产物落盘 未落盘则重放
        val result = dispatchUntilWritten(context, launcherPackage, targetFile, LauncherBackupAccess.WRITE) {
            // Receives the content URI string and builds the backup command carrying the tag.
            LauncherBackupUtils.buildBackupCommand(it, tag)
        }
        if (result is LauncherTaskResult.Failure) {
            // 失败时删除本次预建的空文件 不留残文件
            runCatching { targetFile.delete() }
            return@withContext result
        }
        scan(context, targetFile)
        // Runs only after a confirmed write. The new snapshot and a restore's source are excluded
        // from eviction.
        evict(dir, keep = listOfNotNull(targetFile, restoreSource))
        LauncherTaskResult.Success(targetFile)
    }

    /**
     * Adapts the restore builder to the (String) -> String shape that dispatch expects.
     */
    private fun buildRestore(uri: String): String = LauncherBackupUtils.buildRestoreCommand(uri)

    /**
     * 备份派发与落盘确认合一
     *
     * 授权一次后逐轮发送指令 以产物落盘作送达判据 未在窗口内稳定则整轮重放。
     */
    private suspend fun dispatchUntilWritten(
        context: Context,
        launcherPackage: String,
        target: File,
        need: LauncherBackupAccess,
        build: (String) -> String
    ): LauncherTaskResult = withContext(Dispatchers.IO) {
        // The authority is the application id plus ".FileProvider"; getUriForFile throws for a
        // path outside the provider's configured roots, which is reported as GRANT_FAILED.
        val uri = runCatching {
            FileProvider.getUriForFile(
                context, BuildConfig.APPLICATION_ID + PROVIDER_SUFFIX, target
            )
        }.getOrElse {
            return@withContext LauncherTaskResult.Failure(
                LauncherTaskError.GRANT_FAILED, it.message ?: it.javaClass.simpleName
            )
        }
        // The grant flags come from need; any exception from the grant becomes false.
        val granted = runCatching {
            context.grantUriPermission(launcherPackage, uri, need.flags)
            true
        }.getOrDefault(false)
        if (!granted) {
            return@withContext LauncherTaskResult.Failure(LauncherTaskError.GRANT_FAILED, launcherPackage)
        }
        // Six rounds of at most five seconds each give about 30 s before TIMEOUT; every round
        // resends the command, so the launcher may receive it more than once.
        repeat(DISPATCH_ATTEMPTS) { attempt ->
            // 上报当前轮次
            _busyHint.value = LauncherBackupHint(attempt + 1, DISPATCH_ATTEMPTS)
            // A failed send aborts at once instead of moving on to the next round.
            if (!LauncherBackupUtils.sendCommand(context, build(uri.toString()), launcherPackage)) {
                return@withContext LauncherTaskResult.Failure(LauncherTaskError.SEND_FAILED, launcherPackage)
            }
            if (awaitWritten(target, timeoutMs = ATTEMPT_TIMEOUT_MS)) {
                return@withContext LauncherTaskResult.Success(target)
            }
        }
        // Reached only when no round saw the file settle.
        LauncherTaskResult.Failure(LauncherTaskError.TIMEOUT, target.name)
    }

    /** 恢复链路单次派发 不等待落盘 */
    private suspend fun dispatch(
        context: Context,
        launcherPackage: String,
        target: File,
        need: LauncherBackupAccess,
        build: (String) -> String
    ): LauncherTaskResult = withContext(Dispatchers.IO) {
        // Same URI and grant steps as dispatchUntilWritten, but it sends once with no polling and
        // no hint.
        val uri = runCatching {
            FileProvider.getUriForFile(
                context, BuildConfig.APPLICATION_ID + PROVIDER_SUFFIX, target
            )
        }.getOrElse {
            return@withContext LauncherTaskResult.Failure(
                LauncherTaskError.GRANT_FAILED, it.message ?: it.javaClass.simpleName
            )
        }
        val granted = runCatching {
            context.grantUriPermission(launcherPackage, uri, need.flags)
            true
        }.getOrDefault(false)
        if (!granted) {
            return@withContext LauncherTaskResult.Failure(LauncherTaskError.GRANT_FAILED, launcherPackage)
        }
        val sent = LauncherBackupUtils.sendCommand(context, build(uri.toString()), launcherPackage)
        if (!sent) return@withContext LauncherTaskResult.Failure(LauncherTaskError.SEND_FAILED, launcherPackage)
        // Success here means only that the command was sent.
        LauncherTaskResult.Success(target)
    }

    /** 轮询直至产物大小稳定或超时 */
    private suspend fun awaitWritten(target: File, timeoutMs: Long = ATTEMPT_TIMEOUT_MS): Boolean {
        // The deadline uses the wall clock, measured from the start of this round.
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastSize = -1L
        var stableRounds = 0
        while (System.currentTimeMillis() < deadline) {
            // A read error counts as size 0, which is treated as not yet written.
            val size = target.runCatching { length() }.getOrDefault(0L)
            if (size > 0) {
                // Trace: reads of 0, 0, 4096, 4096 make the third read set lastSize and the fourth
                // return true, so two equal non-zero reads 250 ms apart are enough.
                if (size == lastSize) {
                    stableRounds++
                    if (stableRounds >= 1) return true
                } else {
                    // Growth between reads resets the count, so a file still being written does
                    // not count as done.
                    stableRounds = 0
                    lastSize = size
                }
            }
            // delay suspends, so cancelling the caller stops the polling.
            delay(POLL_INTERVAL_MS)
        }
        // False means no two consecutive equal non-zero sizes were seen before the deadline.
        return false
    }

    /** 让新产物经媒体库可见于文件管理 */
    private fun scan(context: Context, target: File) {
        runCatching {
            // Null MIME types and a null callback; any exception is discarded.
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
        }
    }

    /** 按淘汰计划删除旧快照 本次产物不参与淘汰 */
    private fun evict(dir: File, keep: List<File>) {
        // All files are passed, and parseSnapshotFiles decides which of them are snapshots.
        val entries = runCatching { dir.listFiles()?.filter { it.isFile }.orEmpty() }
            .getOrDefault(emptyList())
            .map { it.name to it.length() }
        val snapshots = LauncherBackupUtils.parseSnapshotFiles(entries)
        // A kept file whose name does not parse is left out of the keep set.
        val keepNames = keep.mapNotNull { LauncherBackupUtils.parseSnapshotName(it.name)?.name }
        // planEvictions chooses which snapshots go; exclusion is by parsed snapshot name, not by
        // path.
        val evict = LauncherBackupUtils.planEvictions(snapshots, excluded = keepNames.toSet())
        // Failed deletions are ignored, and the backup still succeeds.
        evict.forEach { snapshot ->
            runCatching { File(dir, snapshot.fileName).delete() }
        }
    }
}
