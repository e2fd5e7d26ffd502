/*
 * Backs up and restores the launcher's home-screen layout from inside the launcher process.
 * Commands arrive as strings on the data channel, are filtered by token, and run one at a time on
 * a single daemon worker thread. A backup dumps the layout tables of launcher.db and the
 * hidden-app preferences into a container. A restore reads such a container, rewrites the tables
 * in one transaction, resyncs hidden apps and forces a model reload. Setup needs the host
 * Application and a data directory holding databases/launcher.db; after it, automatic backups are
 * checked after the model loads, on screen-on/unlock and on a 15–30 minute tick.
 */
package com.elrino.luckytool.hook.scopes.launcher

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.provider.MediaStore
import android.util.Base64
import com.torsazo.betterandroid.ui.extension.view.showToast
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.kavaref.extension.isStatic
import com.torsazo.kavaref.extension.isSubclassOf
import com.torsazo.kavaref.resolver.MethodResolver
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClass
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import com.elrino.luckytool.utils.HiddenApp
import com.elrino.luckytool.utils.LauncherBackupGate
import com.elrino.luckytool.utils.LauncherBackupPrefs
import com.elrino.luckytool.utils.LauncherBackupSink
import com.elrino.luckytool.utils.LauncherBackupUtils
import com.elrino.luckytool.utils.LauncherCommand
import com.elrino.luckytool.utils.LauncherContainer
import com.elrino.luckytool.utils.LauncherSnapshotTag
import com.elrino.luckytool.utils.LogUtils
import com.elrino.luckytool.utils.SnapshotCandidate
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors

/**
 * 桌面布局备份/恢复。
 *
 * 通过 DataChannel 接收备份/恢复指令；并在布局加载完成后、亮屏/解锁时及定时
 * 自查自动备份是否到期，受总开关与周期门控约束。
 */
object LauncherBackupHooker : YukiBaseHooker() {

    /**
     * Serves as the log tag and also as the name of the worker thread created for the executor.
     */
    private const val TAG = "LauncherBackup"

    /** 隐藏应用状态所在的 SP。 */
    private const val HIDDEN_PREFS_NAME = "app_hidden_prefs"
    /**
     * Used only by the fallback path of currentHiddenApps, which reads the prefs XML straight from
     * dataRoot/shared_prefs when the Context read fails.
     */
    private const val HIDDEN_PREFS_FILE = "$HIDDEN_PREFS_NAME.xml"

    /**
     * Loaded through launcherClassLoader in protectedAppsManager; if it cannot be loaded,
     * hidden-app sync after a restore is skipped.
     */
    private const val DEEP_PROTECTED_MANAGER = "com.android.launcher.filter.DeepProtectedAppsManager"

    /**
     * Its getInstance(Context) yields the object whose getModel result is used both to poll
     * isModelLoaded and to call forceReload after a restore.
     */
    private const val LAUNCHER_APP_STATE = "com.android.launcher3.LauncherAppState"
    /**
     * Supplies the current mode recorded in backup metadata; when it cannot be read the metadata
     * gets -1.
     */
    private const val LAUNCHER_MODE_MANAGER = "com.android.launcher.mode.LauncherModeManager"

    /**
     * 串行执行备份/恢复与自查。
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, TAG).apply { isDaemon = true }
    }
    /**
     * Shared by the model-load poll, the periodic tick and retry scheduling, so removeCallbacks on
     * it can cancel a pending copy; lazy so the main Looper is only touched on first use.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set only in initHost. Until then toast, registerWakeReceiver, autoBackupDue and the backup
     * paths see null and return early or fail with "no context".
     */
    @Volatile private var hostContext: Application? = null
    /**
     * Written last in initHost, so a true value means the data channel listener, self-check
     * machinery and dataRoot are all in place.
     */
    @Volatile private var hostInitialized = false
    /**
     * Counts posted init retries up to INIT_RETRY_TIMES; initHost forces it to the maximum when no
     * data root exists, which stops further retries.
     */
    private var initRetryCount = 0

    /**
     * Guards installProcessStartMountPoint so the onCreate hook is installed at most once, even
     * when the lookup fails.
     */
    @Volatile private var mountInstalled = false
    /**
     * Until initHost sets this, requestSelfCheck only records its reason instead of posting work.
     */
    @Volatile private var mountReady = false

    /**
     * Ensures the model-load poll is started and the wake receiver is registered only once per
     * process.
     */
    @Volatile private var selfCheckInstalled = false
    /**
     * Holds only the most recent reason; an earlier unreplayed reason is overwritten, and initHost
     * replays at most one.
     */
    @Volatile private var pendingSelfCheckReason: String? = null
    /**
     * Reset to zero each time the poll is started; compared with MODEL_LOAD_MAX_TRIES.
     */
    private var modelLoadTries = 0

    /**
     * With the first poll 2 s after setup and up to 30 re-posts 2 s apart, the timeout path is
     * reached after about 62 s.
     */
    private const val MODEL_LOAD_MAX_TRIES = 30
    private const val MODEL_LOAD_POLL_MS = 2000L

    /** 自动自查轮询周期下限（分钟）。 */
    private const val SELF_CHECK_MIN_MINUTES = 15L

    /** 自动自查轮询周期上限（分钟）。 */
    private const val SELF_CHECK_MAX_MINUTES = 30L

    /**
     * Whether the model loaded or the wait timed out, it queues exactly one self-check and then
     * starts the periodic tick chain; the tick is armed only from here and from the tick itself.
     */
    private val modelLoadedPoll = object : Runnable {
        override fun run() {
            if (!isModelLoaded()) {
                if (modelLoadTries < MODEL_LOAD_MAX_TRIES) {
                    modelLoadTries += 1
                    mainHandler.postDelayed(this, MODEL_LOAD_POLL_MS)
                    return
                }
                // Falls through on timeout so a backup can still run even if the model never
                // reports loaded.
                LogUtils.d(TAG, "installAutoBackupSelfCheck", "等待布局加载超时，仍做一次到期自查")
            }
            enqueueAutoBackupSelfCheck()
            armSelfCheckTick()
        }
    }

    /**
     * Re-arms itself after each run, forming an endless chain on mainHandler; armSelfCheckTick
     * removes any pending copy first so only one tick is queued.
     */
    private val selfCheckTick = object : Runnable {
        override fun run() {
            enqueueAutoBackupSelfCheck()
            armSelfCheckTick()
        }
    }

    /**
     * Directory that contains databases/launcher.db, chosen by resolveDataRoot; launcherDb and the
     * prefs-file fallback build their paths from it.
     */
    @Volatile private var dataRoot: File? = null
    /**
     * Token of the last accepted command, seeded in initHost from the command already saved in
     * ModulePrefs and compared by isDuplicateToken before any new command runs.
     */
    @Volatile private var lastToken: String? = null

    /**
     * The onCreate hook is installed first so that, if hostApplication is not yet available here,
     * initialization can still complete when the Application is created.
     */
    override fun onHook() {
        installProcessStartMountPoint()
        tryInitHost()
    }

    /**
     * Returns at once once initialized; otherwise either initializes now or schedules another
     * attempt on the main looper.
     */
    private fun tryInitHost() {
        if (hostInitialized) return
        val app = hostApplication
        if (app == null) {
            scheduleInitRetry()
            return
        }
        initHost(app)
    }

    /**
     * Gives up after INIT_RETRY_TIMES posts (50 × 200 ms ≈ 10 s); after that only the onCreate
     * hook can initialize.
     */
    private fun scheduleInitRetry() {
        if (initRetryCount >= INIT_RETRY_TIMES) {
            LogUtils.d(TAG, "scheduleInitRetry", "等不到 Application，暂不初始化（等 LauncherApplication#onCreate）")
            return
        }
        initRetryCount += 1
        try {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    tryInitHost()
                } catch (t: Throwable) {
                    YLog.debug("LauncherBackup 初始化重试异常", t)
                }
            }, INIT_RETRY_DELAY_MS)
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 提交初始化重试失败", t)
        }
    }

    /**
     * Reachable from the retry path and from the onCreate hook; the lock plus the hostInitialized
     * check make a second caller return without redoing setup.
     */
    @Synchronized
    private fun initHost(app: Application) {
        if (hostInitialized) return
        val pkg = appInfo.packageName
        val root = resolveDataRoot(app, pkg)
        if (root == null) {
            // Maxing the counter stops pending retries, while hostInitialized stays false so a
            // later onCreate callback can still try again.
            initRetryCount = INIT_RETRY_TIMES
            LogUtils.d(TAG, "initHost", "取不到 launcher 数据目录，功能不可用")
            return
        }
        // hostContext and dataRoot are set before the listener is registered because
        // handleCommand's work reads both.
        hostContext = app
        dataRoot = root
        val module = preferences("ModulePrefs")
        // An empty default means no saved command, in which case lastToken stays null if
        // parseCommand rejects it.
        val saved = module.getString(LauncherBackupUtils.KEY_COMMAND, "")
        lastToken = LauncherBackupUtils.parseCommand(saved)?.token
        LogUtils.d(TAG, "initHost", "初始化: pkg=${appInfo.packageName} dataRoot=${root.absolutePath}")
        // Every value later sent under KEY_COMMAND goes through handleCommand on the channel's
        // callback thread.
        dataChannel.wait<String>(LauncherBackupUtils.KEY_COMMAND) { raw -> handleCommand(raw) }
        installAutoBackupSelfCheck()
        // mountReady is set before the pending reason is replayed so requestSelfCheck posts the
        // work instead of storing it again.
        mountReady = true
        hostInitialized = true
        pendingSelfCheckReason?.let {
            pendingSelfCheckReason = null
            requestSelfCheck(it)
        }
    }

    /**
     * Parses and filters the raw command on the caller's thread, then runs the action on the
     * worker; every accepted command ends with exactly one toast, success or failure.
     */
    private fun handleCommand(raw: String) {
        val command = LauncherBackupUtils.parseCommand(raw)
        if (command == null) {
            LogUtils.d(TAG, "handleCommand", "忽略非法指令: $raw")
            return
        }
        if (LauncherBackupUtils.isDuplicateToken(lastToken, command.token)) {
            LogUtils.d(TAG, "handleCommand", "重复指令，跳过: ${command.action}")
            return
        }
        // The token is recorded before execution, so a redelivery of the same command is skipped
        // even if this run later fails.
        lastToken = command.token
        executor.execute {
            // Any throwable from dispatch becomes a failed Outcome carrying the message or, if
            // none, the exception's simple class name.
            val outcome = try {
                dispatch(command)
            } catch (t: Throwable) {
                YLog.debug("LauncherBackup 指令执行异常: ${command.action}", t)
                Outcome(false, t.message ?: t.javaClass.simpleName)
            }
            toastOutcome(command, outcome)
        }
    }

    private fun dispatch(command: LauncherCommand): Outcome {
        // A command without a tag is treated as a manual backup, which is the only tag that
        // updates the success time in backup.
        val tag = command.tag ?: LauncherSnapshotTag.MANUAL
        return when (command.action) {
            LauncherBackupUtils.ACTION_BACKUP -> backup(tag, command.uri)
            // Restore uses only the URI; the tag is ignored.
            LauncherBackupUtils.ACTION_RESTORE -> restore(command.uri)
            else -> Outcome(false, "unknown action: ${command.action}")
        }
    }

    private fun toastOutcome(command: LauncherCommand, outcome: Outcome) {
        // Every action other than backup is labelled as a restore, including unknown actions that
        // dispatch rejected.
        val label = if (command.action == LauncherBackupUtils.ACTION_BACKUP) "备份" else "恢复"
        val text = if (outcome.ok) {
            "布局${label}完成" + if (outcome.message.isBlank()) "" else "（${outcome.message}）"
        } else {
            "布局${label}失败：${outcome.message}"
        }
        toast(text)
    }

    private fun toast(text: String) {
        // Before initialization there is no Context, so the message is dropped without even being
        // logged.
        val app = hostContext ?: return
        LogUtils.d(TAG, "toast", text)
        try {
            // Posted to the main looper because the worker thread has no Looper for showing a
            // toast.
            Handler(Looper.getMainLooper()).post {
                try {
                    app.showToast(text)
                } catch (_: Throwable) {
                    // 提示失败时忽略。
                }
            }
        } catch (_: Throwable) {
            // 提示失败时忽略。
        }
    }

    /**
     * 挂载 LauncherApplication#onCreate：进程启动后借此初始化并触发一次自查。
     */
    private fun installProcessStartMountPoint() {
        // Set before the lookup so that a failed lookup is not retried on later calls.
        if (mountInstalled) return
        mountInstalled = true
        // Looks for the no-argument onCreate; when none is found the exception routes to the catch
        // below and only the onHook path remains.
        val target = try {
            "com.android.common.LauncherApplication".toClass().resolve()
                .method {
                    name = "onCreate"
                    emptyParameters()
                }.firstOrNull() ?: throw IllegalStateException("no onCreate")
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 找不到 LauncherApplication#onCreate，只用 onHook 时机", t)
            return
        }
        try {
            // The after-callback runs once the Application's own onCreate has finished, then
            // initializes and requests a self-check.
            target.hook {
                after {
                    try {
                        // A non-Application instance skips initialization, but the self-check
                        // request is still made and is stored as pending if setup has not
                        // finished.
                        val app = instanceOrNull as? Application
                        if (app != null) initHost(app)
                        requestSelfCheck("LauncherApplication#onCreate")
                    } catch (t: Throwable) {
                        YLog.debug("LauncherBackup 挂载点回调异常", t)
                    }
                }
            }
            LogUtils.d(TAG, "installProcessStartMountPoint", "挂载点命中: LauncherApplication#onCreate")
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 挂载 LauncherApplication#onCreate 失败", t)
        }
    }

    /** 从挂载点请求自查：在主线程排队，实际工作交给执行线程。 */
    private fun requestSelfCheck(reason: String) {
        // Before initialization, only the reason is kept; initHost replays it after setup.
        if (!mountReady) {
            // 尚未初始化完成，先记下，初始化后补跑一次。
            pendingSelfCheckReason = reason
            return
        }
        // A fresh main-looper Handler is used here; the post only submits the check to the worker,
        // which does the real work.
        Handler(Looper.getMainLooper()).post {
            LogUtils.d(TAG, "requestSelfCheck", "挂载点触发自查: $reason")
            try {
                enqueueAutoBackupSelfCheck()
            } catch (t: Throwable) {
                YLog.debug("LauncherBackup 挂载点自查入队失败", t)
            }
        }
    }

    /**
     * Cancels any queued poll before posting so a second call cannot run two polls; the first
     * check happens MODEL_LOAD_POLL_MS later.
     */
    private fun installAutoBackupSelfCheck() {
        if (selfCheckInstalled) return
        selfCheckInstalled = true
        modelLoadTries = 0
        mainHandler.removeCallbacks(modelLoadedPoll)
        mainHandler.postDelayed(modelLoadedPoll, MODEL_LOAD_POLL_MS)
        // Runs after hostContext is set in initHost, which registerWakeReceiver needs.
        registerWakeReceiver()
    }

    /**
     * 亮屏/解锁时触发自查，在宿主进程内动态注册。
     */
    private fun registerWakeReceiver() {
        val app = hostContext ?: return
        try {
            // Registered once, guarded by selfCheckInstalled, and kept for the life of the
            // process.
            app.registerReceiver(
                wakeReceiver,
                IntentFilter().apply {
                    // Screen-on broadcasts are only delivered to receivers registered at runtime,
                    // which is why registration happens here in the host process.
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_USER_PRESENT)
                },
            )
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 注册唤醒自查失败", t)
        }
    }

    private val wakeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils.d(TAG, "wakeReceiver", "唤醒自查: ${intent?.action}")
            // Runs on the main thread and only queues the check, so the receiver returns quickly.
            enqueueAutoBackupSelfCheck()
        }
    }

    private fun armSelfCheckTick() {
        mainHandler.removeCallbacks(selfCheckTick)
        // The interval is recomputed from the preference each time, so a changed interval takes
        // effect at the next arm.
        mainHandler.postDelayed(selfCheckTick, selfCheckIntervalMs())
    }

    private fun enqueueAutoBackupSelfCheck() {
        try {
            // A rejected submission is logged instead of propagating into main-thread callers such
            // as the poll, tick or receiver.
            executor.execute { runAutoBackupSelfCheck() }
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 提交自动备份自查失败", t)
        }
    }

    /** 判断自动备份是否到期；开关关闭时一律不到期。 */
    private fun autoBackupDue(now: Long): Boolean {
        // Returns false before initialization; the decision itself comes from LauncherBackupGate,
        // using the last success time, the last attempt time and the configured hours.
        val app = hostContext ?: return false
        if (!autoBackupEnabled()) return false
        val hours = LauncherBackupPrefs.intervalHours(
            preferences("ModulePrefs").getString(LauncherBackupPrefs.KEY_AUTO_INTERVAL, "24"),
        )
        return LauncherBackupGate.autoBackupDue(
            now,
            LauncherBackupGate.readLastSuccess(app),
            LauncherBackupGate.readLastAttempt(app),
            hours,
        )
    }

    /**
     * Any failure reading the preference counts as disabled.
     */
    private fun autoBackupEnabled(): Boolean = try {
        preferences("ModulePrefs").getBoolean(LauncherBackupPrefs.KEY_AUTO_ENABLED, false)
    } catch (_: Throwable) { false }

    /**
     * 到期时记录尝试时间并执行自动备份。
     */
    private fun runAutoBackupSelfCheck() {
        try {
            // Runs on the worker thread, so checks triggered by several sources are evaluated one
            // after another against the same stored times.
            val app = hostContext ?: return
            val now = System.currentTimeMillis()
            if (!autoBackupDue(now)) {
                LogUtils.d(TAG, "runAutoBackupSelfCheck", "自动备份未到期或仍在节流窗口内，跳过本次")
                return
            }
            // 先记录尝试时间，供之后的自查节流。
            LauncherBackupGate.markAttempt(app, now)
            // Starts the attempt chain with the full retry budget; each retry passes one fewer.
            runAutoBackupAttempt(LauncherBackupGate.PROVIDER_RETRY_TIMES)
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 自动备份自查异常", t)
        }
    }

    /**
     * 执行一次自动备份；可重试的失败按退避延迟再次排期，其余结果以提示告知。
     */
    private fun runAutoBackupAttempt(retriesLeft: Int) {
        // Checked again on every attempt, including delayed retries, so turning the switch off
        // cancels the remaining chain.
        if (!autoBackupEnabled()) {
            LogUtils.d(TAG, "runAutoBackupAttempt", "自动备份已关闭，放弃本次（含重试）")
            return
        }
        val now = System.currentTimeMillis()
        val outcome = try {
            autoBackup(now)
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 自动备份异常", t)
            Outcome(false, t.message ?: t.javaClass.simpleName)
        }
        if (outcome.ok) {
            // The success time is the same now used to name the snapshot file.
            hostContext?.let { LauncherBackupGate.markSuccess(it, now) }
            toast("自动备份完成" + if (outcome.message.isBlank()) "" else "（${outcome.message}）")
            return
        }
        // A null delay means no retry is available for this count, which ends the chain with a
        // failure toast.
        val retryDelay = LauncherBackupGate.providerRetryDelayMs(retriesLeft)
        if (outcome.retryable && retryDelay != null) {
            LogUtils.d(
                TAG,
                "runAutoBackupAttempt",
                "自动备份失败，${retryDelay / 60_000L} 分钟后重试（还剩 $retriesLeft 次）：${outcome.message}",
            )
            // The retry receives retriesLeft - 1, so the chain shrinks toward the point where
            // providerRetryDelayMs returns null.
            scheduleAutoBackupRetry(retriesLeft - 1, retryDelay)
            return
        }
        // Reached for non-retryable failures and when retries are exhausted; the user only sees
        // this final failure, not the intermediate ones.
        toast("自动备份失败：${outcome.message}")
    }

    /** 延迟后在执行线程上重新尝试自动备份。 */
    private fun scheduleAutoBackupRetry(retriesLeft: Int, delayMs: Long) {
        try {
            // The wait is held on the main handler rather than by sleeping the single worker, so
            // commands and other checks can still run meanwhile.
            mainHandler.postDelayed({
                try {
                    executor.execute { runAutoBackupAttempt(retriesLeft) }
                } catch (t: Throwable) {
                    YLog.debug("LauncherBackup 提交自动备份重试失败", t)
                }
            }, delayMs)
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 排期自动备份重试失败", t)
        }
    }

    /**
     * Walks LauncherAppState to getModel to isModelLoaded by reflection; any missing link, a
     * non-Boolean result or an exception counts as not loaded.
     */
    private fun isModelLoaded(): Boolean {
        return try {
            val app = hostContext ?: return false
            val appState = launcherAppState(app) ?: return false
            // superclass() widens the lookup to inherited methods, since the runtime class may be
            // a subclass of the one declaring them.
            val model = appState.resolve()
                .method {
                    name = "getModel"
                    superclass()
                }
                .firstOrNull()
                ?.invoke<Any>()
                ?: return false
            (model.resolve()
                .method {
                    name = "isModelLoaded"
                    superclass()
                }
                .firstOrNull()
                ?.invoke<Any>() as? Boolean) ?: false
        } catch (t: Throwable) {
            LogUtils.d(TAG, "isModelLoaded", "读取布局加载状态失败: ${t.message}")
            false
        }
    }

    /**
     * Calls the static getInstance(Context) with the host context; any failure returns null.
     */
    private fun launcherAppState(context: Context): Any? = try {
        LAUNCHER_APP_STATE.toClass(launcherClassLoader()).resolve()
            .method {
                name = "getInstance"
                parameters(Context::class)
                superclass()
            }.firstOrNull()?.invoke<Any>(context)
    } catch (_: Throwable) {
        null
    }

    /** 自动自查轮询间隔：期望周期换算为分钟后限制在 15–30 分钟之间。 */
    private fun selfCheckIntervalMs(): Long {
        // Reads the same interval preference as autoBackupDue, default 24 hours.
        val hours = LauncherBackupPrefs.intervalHours(
            preferences("ModulePrefs")
                .getString(LauncherBackupPrefs.KEY_AUTO_INTERVAL, "24"),
        )
        // For example, 24 hours gives 1440 minutes, clamped to 30, so a tick every 1,800,000 ms; a
        // value of 0 hours gives 15 minutes; any value of one hour or more gives 30.
        val checkMinutes = (hours * 60L)
            .coerceAtLeast(SELF_CHECK_MIN_MINUTES)
            .coerceAtMost(SELF_CHECK_MAX_MINUTES)
        return checkMinutes * 60_000L
    }

    /**
     * 手动备份：导出布局表与隐藏应用状态，写到指定的 uri。
     */
    private fun backup(tag: LauncherSnapshotTag, uriStr: String): Outcome {
        // The getOrElse block returns from backup itself, so a failed snapshot never reaches the
        // write.
        val snapshot = captureSnapshot(tag).getOrElse { error ->
            return Outcome(false, error.message ?: "snapshot failed")
        }
        // A write failure is reported with the target URI; the reason is only in the debug log.
        if (!writeContainerTo(uriStr, snapshot.metaJson, snapshot.layoutJson)) {
            return Outcome(false, "write failed: $uriStr")
        }
        // Only manual backups record a success time with the gate; other tags write the file
        // without touching it.
        if (tag == LauncherSnapshotTag.MANUAL) {
            hostContext?.let { LauncherBackupGate.markSuccess(it) }
        }
        LogUtils.d(TAG, "backup", "备份完成 ${snapshot.summary}")
        return Outcome(true, snapshot.summary)
    }

    /**
     * 自动备份：按 [LauncherBackupUtils.backupFileName] 命名写入 [LauncherBackupSink]，
     * 成功后清理多余的旧快照；写入失败时根据错误信息判断是否可重试。
     */
    private fun autoBackup(now: Long): Outcome {
        // Unlike backup, the file name and target come from the utilities and LauncherBackupSink
        // rather than from a command URI.
        val app = hostContext ?: return Outcome(false, "no context")
        val snapshot = captureSnapshot(LauncherSnapshotTag.AUTO, now).getOrElse { error ->
            return Outcome(false, error.message ?: "snapshot failed")
        }
        // Name and snapshot share the same now, so the timestamp in the name matches the metadata.
        val fileName = LauncherBackupUtils.backupFileName(now, LauncherSnapshotTag.AUTO)
        val bytes = LauncherBackupUtils.containerBytes(snapshot.metaJson, snapshot.layoutJson)
        val written = runCatching { LauncherBackupSink.write(app, fileName, bytes) }.getOrElse { error ->
            YLog.debug("LauncherBackup 自动备份落盘失败", error)
            val message = error.message ?: error.javaClass.simpleName
            return Outcome(
                ok = false,
                message = "$fileName: $message",
                retryable = LauncherBackupGate.mentionsProviderUnavailable(message),
            )
        }
        // Old-snapshot cleanup runs only after a successful write, and the new file's name is
        // always passed as the one to keep.
        written.collection?.let { evictSnapshots(app.contentResolver, it, fileName) }
        // If the sink returned both a collection and a file, both locations are cleaned.
        written.file?.let { evictFiles(it.parentFile, fileName) }
        LogUtils.d(
            TAG, "autoBackup",
            "自动备份完成 $fileName -> ${written.where} ${snapshot.summary}",
        )
        return Outcome(true, snapshot.summary)
    }

    /**
     * Keeps the File next to the parsed name so entries chosen by planEvictions can be mapped back
     * to a deletable file.
     */
    private data class FileSnapshot(
        override val name: String,
        override val tag: LauncherSnapshotTag,
        override val timeMillis: Long,
        val file: File,
    ) : SnapshotCandidate

    /**
     * Keeps the media row id so entries chosen by planEvictions can be turned into a deletable
     * content URI.
     */
    private data class MediaSnapshot(
        override val name: String,
        override val tag: LauncherSnapshotTag,
        override val timeMillis: Long,
        val id: Long,
    ) : SnapshotCandidate

    /** 清理目录中多余的旧快照，保留 [keepName]。 */
    private fun evictFiles(dir: File?, keepName: String) {
        // A null parent directory means there is nothing to clean.
        dir ?: return
        // Files whose names do not parse as snapshots are ignored and never deleted.
        val candidates = runCatching {
            (dir.listFiles() ?: emptyArray()).mapNotNull { file ->
                val parsed = LauncherBackupUtils.parseSnapshotName(file.name) ?: return@mapNotNull null
                FileSnapshot(parsed.name, parsed.tag, parsed.timeMillis, file)
            }
        }.getOrElse { error ->
            YLog.debug("LauncherBackup 列出私有目录快照失败", error)
            return
        }
        // If keepName does not parse, the keep set is empty and the new file gets no explicit
        // protection.
        val keep = LauncherBackupUtils.parseSnapshotName(keepName)?.name
        // Two files with the same parsed name collapse to the last one listed.
        val fileByName = candidates.associateBy { it.name }
        LauncherBackupUtils.planEvictions(candidates, LauncherBackupUtils.MAX_SNAPSHOTS, keep?.let { setOf(it) } ?: emptySet()).forEach {
            val file = fileByName[it.name]?.file ?: return@forEach
            // A failed delete is only logged; cleanup continues with the next candidate.
            if (!file.delete()) {
                LogUtils.d(TAG, "evictFiles", "删除旧快照失败: ${file.name}")
            }
        }
    }

    /**
     * 清理媒体库中多余的旧快照，保留 [keepName]；只处理本进程写入的条目。
     */
    private fun evictSnapshots(resolver: ContentResolver, collection: Uri, keepName: String) {
        // The caller's own package is used to tell rows this process wrote from rows left by other
        // installs.
        val app = hostContext ?: return
        val ourPackage = app.packageName ?: return
        var skipped = 0
        val candidates = runCatching {
            val found = ArrayList<MediaSnapshot>()
            // Only rows whose relative path equals the fixed backup folder are listed.
            resolver.query(
                collection,
                projection,
                "${MediaStore.MediaColumns.RELATIVE_PATH}=?",
                arrayOf("Download/LuckyTool/launcher_backup/"),
                null,
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indexes follow the order of projection: id, display name, owner
                    // package.
                    val id = cursor.getLong(0)
                    val name = cursor.getString(1) ?: continue
                    val parsed = LauncherBackupUtils.parseSnapshotName(name) ?: continue
                    // Rows owned by another package are counted and skipped, so they are never
                    // offered for eviction.
                    if (cursor.getString(2) != ourPackage) {
                        skipped += 1
                        continue
                    }
                    found += MediaSnapshot(parsed.name, parsed.tag, parsed.timeMillis, id)
                }
            }
            found
        }.getOrElse { error ->
            YLog.debug("LauncherBackup 列出投稿文件失败", error)
            return
        }
        if (skipped > 0) {
            LogUtils.d(TAG, "evictSnapshots", "跳过 $skipped 份非本进程投稿的旧快照（owner 不是 $ourPackage，删不掉）")
        }
        val keep = LauncherBackupUtils.parseSnapshotName(keepName)?.name
        // Maps each parsed name to its row id for the deletions below.
        val idByName = candidates.associate { it.name to it.id }
        LauncherBackupUtils.planEvictions(candidates, LauncherBackupUtils.MAX_SNAPSHOTS, keep?.let { setOf(it) } ?: emptySet()).forEach {
            val id = idByName[it.name] ?: return@forEach
            val removed = runCatching {
                // Deletes by appending the id to the collection URI; an exception counts as zero
                // rows removed.
                resolver.delete(ContentUris.withAppendedId(collection, id), null, null)
            }.getOrDefault(0)
            if (removed <= 0) {
                LogUtils.d(TAG, "evictSnapshots", "删除旧投稿失败: ${it.fileName}")
            }
        }
    }

    /**
     * Order matters: evictSnapshots reads these by index 0, 1 and 2.
     */
    private val projection = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
    )

    /** 导出布局表与隐藏应用状态，生成备份元数据与布局内容。 */
    private fun captureSnapshot(
        tag: LauncherSnapshotTag,
        now: Long = System.currentTimeMillis(),
    ): Result<SnapshotPayload> {
        // Fails early when launcher.db is missing so no metadata is built for an empty dump.
        val db = launcherDb()
            ?: return Result.failure(IllegalStateException("launcher.db not found"))
        val tables = JSONObject()
        val counts = linkedMapOf<String, Int>()
        // Opened read-only because a backup must not change the live database.
        val database = openDatabase(db, SQLiteDatabase.OPEN_READONLY)
            ?: return Result.failure(IllegalStateException("cannot open launcher.db"))
        try {
            val existing = withRetry { queryTableNames(database) }
            // Only known layout tables that exist are dumped; a missing one is absent from both
            // the tables object and the counts.
            LauncherBackupUtils.LAYOUT_TABLES.forEach { table ->
                if (table in existing) {
                    val rows = withRetry { dumpTable(database, table) }
                    tables.put(table, rows)
                    counts[table] = rows.length()
                }
            }
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 导出布局数据失败", t)
            return Result.failure(IllegalStateException("dump failed: ${t.message ?: t.javaClass.simpleName}"))
        } finally {
            // Closing runs on every path, including the early failure return above.
            runCatching { database.close() }
        }
        // Hidden-app state is read after the database is closed and is not part of the SQLite
        // dump.
        val hidden = currentHiddenApps()
        val metaJson = LauncherBackupUtils.buildMetaJson(
            tag,
            now,
            appInfo.packageName,
            Build.MODEL.orEmpty(),
            Build.DISPLAY.orEmpty(),
            currentLauncherMode() ?: -1,
            counts,
            hidden.size,
        )
        val layoutJson = LauncherBackupUtils.buildLayoutJson(tables, hidden)
        // For example, two dumped tables and three hidden apps give "hidden=3 tables=2".
        val summary = "hidden=${hidden.size} tables=${tables.length()}"
        return Result.success(SnapshotPayload(metaJson, layoutJson, summary))
    }

    /**
     * Carries what both the manual and automatic paths need: metadata, layout body and the short
     * summary shown to the user.
     */
    private data class SnapshotPayload(
        val metaJson: String,
        val layoutJson: String,
        val summary: String,
    )

    private fun writeContainerTo(uriStr: String, metaJson: String, layoutJson: String): Boolean {
        return try {
            val app = hostContext ?: throw IllegalStateException("no context")
            val uri = Uri.parse(uriStr)
            // The "wt" mode truncates an existing target, so a shorter backup cannot leave stale
            // trailing bytes.
            val out = app.contentResolver.openOutputStream(uri, "wt")
                ?: throw IllegalStateException("openOutputStream returned null")
            // use closes the stream even if writing fails; any failure makes the method return
            // false.
            out.use { LauncherBackupUtils.writeContainer(it, metaJson, layoutJson) }
            true
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 写备份文件失败", t)
            false
        }
    }

    /**
     * 恢复：只允许来自本容器格式的备份。
     * 先完整读取并校验所有条目，避免半损坏文件触发局部恢复。
     */
    private fun restore(uriStr: String): Outcome {
        // A file that cannot be opened or read yields null and stops here before anything is
        // changed.
        val entries = readContainerFrom(uriStr) ?: return Outcome(false, "备份文件无法打开")
        // Missing entries are listed by name, for example "缺少 meta, layout" style text built from
        // their names.
        val missing = LauncherBackupUtils.missingEntries(entries)
        if (missing.isNotEmpty()) {
            return Outcome(false, "备份文件不完整：缺少 ${missing.joinToString(", ")}")
        }
        // Parsing happens only after all entries are present, so a damaged container is rejected
        // before the database is opened.
        val doc = LauncherBackupUtils.parseContainer(entries)
            ?: return Outcome(false, "备份文件格式不支持或已损坏（version=1）")
        val db = launcherDb() ?: return Outcome(false, "launcher.db not found")
        // Opened read-write because the tables are replaced.
        val database = openDatabase(db, SQLiteDatabase.OPEN_READWRITE)
            ?: return Outcome(false, "cannot open launcher.db for write")
        try {
            // If the database is locked or busy, the whole transaction is retried, not just the
            // failed statement.
            withRetry { restoreRows(database, doc) }
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 写回布局数据失败", t)
            return Outcome(false, "restore db failed: ${t.message ?: t.javaClass.simpleName}")
        } finally {
            runCatching { database.close() }
        }

        // Hidden apps are synced only after the database is closed and only when the table rewrite
        // succeeded.
        val hiddenSummary = syncHiddenApps(doc.hidden)
        val reloadError = forceReloadLayout()
        // A successful restore reads like "hidden=unchanged; reload=ok".
        val message = if (reloadError == null) {
            "$hiddenSummary; reload=ok"
        } else {
            // A failed reload is reported as a failure even though the tables were already
            // rewritten, so the user knows a restart may be needed.
            return Outcome(
                false,
                "restore ok but reload failed: $reloadError; launcher restart may be required",
            )
        }
        return Outcome(true, message)
    }

    /**
     * Every table is replaced inside one transaction, so an exception from any table rolls all of
     * them back.
     */
    private fun restoreRows(database: SQLiteDatabase, doc: LauncherContainer) {
        database.beginTransaction()
        try {
            val existing = queryTableNames(database)
            LauncherBackupUtils.LAYOUT_TABLES.forEach { table ->
                val rows = doc.tables.optJSONArray(table) ?: return@forEach
                if (table !in existing) {
                    LogUtils.d(TAG, "restore", "当前库没有表，跳过: $table")
                    return@forEach
                }
                restoreTable(database, table, rows)
            }
            // Only reached when every table was written; otherwise endTransaction rolls back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Reads all entries into memory in one pass; any failure returns null instead of throwing.
     */
    private fun readContainerFrom(uriStr: String): Map<String, String>? {
        return try {
            val app = hostContext ?: throw IllegalStateException("no context")
            val uri = Uri.parse(uriStr)
            val input = app.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("openInputStream returned null")
            input.use { LauncherBackupUtils.readContainer(it) }
        } catch (t: Throwable) {
            YLog.debug("LauncherBackup 读备份文件失败", t)
            null
        }
    }

    /**
     * 把隐藏应用状态同步到备份快照。
     *
     * 先调用 DeepProtectedAppsManager 上 (String, boolean, UserHandle) 的入口；
     * 调用后仍未生效的条目，再回退到存储层的写入方法。
     */
    private fun syncHiddenApps(snapshot: Map<String, Int>): String {
        // Compares the snapshot's hidden-app map with the current one and acts only on the
        // differences.
        val current = currentHiddenApps()
        val plan = LauncherBackupUtils.planHiddenSync(snapshot, current)
        if (plan.toHide.isEmpty() && plan.toUnhide.isEmpty()) {
            return "hidden=unchanged"
        }

        val app = hostContext ?: return "hidden=skip(no context)"
        val manager = protectedAppsManager(app)
        // The entry point is picked by signature (String, boolean, UserHandle) returning void, not
        // by name; the first match is used.
        val direct = manager?.resolve()?.method {
            parameters(String::class, java.lang.Boolean.TYPE, UserHandle::class)
            returnType = Void.TYPE
            superclass()
        }?.firstOrNull()
        if (manager == null || direct == null) {
            LogUtils.d(TAG, "syncHiddenApps", "取不到 DeepProtectedAppsManager.I，隐藏应用状态未同步")
            return "hidden=skip(no entry)"
        }
        var fallbackFailed = 0
        // Hides come first, then unhides; each pair is the app and the desired hidden state.
        val planned = plan.toHide.map { it to true } + plan.toUnhide.map { it to false }
        planned.forEach { (hidden, hide) ->
            runCatching {
                // Errors are logged and ignored; whether a call worked is judged afterwards by
                // rereading the prefs.
                direct.invoke<Any>(hidden.packageName, hide, userHandle(hidden.userId))
            }.onFailure { error ->
                YLog.debug("LauncherBackup I() 调用异常: ${hidden.packageName}#${hidden.userId}", error)
            }
        }

        // Recomputing the plan shows which changes did not take effect through the direct call.
        var applied = LauncherBackupUtils.planHiddenSync(snapshot, currentHiddenApps())
        if (applied.toHide.isNotEmpty() || applied.toUnhide.isNotEmpty()) {
            val pending = applied.toHide.map { it to true } + applied.toUnhide.map { it to false }
            LogUtils.d(TAG, "syncHiddenApps", "I() 未生效 ${pending.size} 条，回退存储层 HiddenDataCollection")
            pending.forEach { (hidden, hide) ->
                if (!applyStorageFallback(manager, hidden, hide)) {
                    fallbackFailed += 1
                }
            }
            // Rechecked after the fallback so the returned counts reflect the final state.
            applied = LauncherBackupUtils.planHiddenSync(snapshot, currentHiddenApps())
        }
        val remaining = applied.toHide.size + applied.toUnhide.size
        // For example, 4 planned changes with 1 still differing give "hidden ok=3 fail=…
        // unchanged=1"; fail counts only fallback attempts that did not reach the desired state.
        return "hidden ok=${planned.size - remaining} fail=$fallbackFailed unchanged=$remaining"
    }

    /** 取 DeepProtectedAppsManager 实例：优先静态工厂方法，其次静态单例字段。 */
    private fun protectedAppsManager(app: Context): Any? {
        // Any reflection failure yields null, which makes syncHiddenApps skip the sync.
        return try {
            val clazz = DEEP_PROTECTED_MANAGER.toClass(launcherClassLoader())
            // Picks a static method taking only a Context and returning the manager type or a
            // subtype.
            val factory = clazz.declaredMethods.firstOrNull { method ->
                method.isStatic &&
                    method.parameterTypes.contentEquals(arrayOf(Context::class.java)) &&
                    (method.returnType isSubclassOf clazz)
            }
            if (factory != null) {
                factory.invoke(null, app)
            } else {
                // Without such a factory, the first static field of the manager type is read with
                // a null receiver.
                clazz.declaredFields
                    .firstOrNull { field ->
                        field.isStatic && (field.type isSubclassOf clazz)
                    }
                    ?.get(null)
            }
        } catch (_: Throwable) {
            null
        }
    }

    /** 依次调用存储层的写入方法，直到该应用的隐藏状态与期望一致。 */
    private fun applyStorageFallback(
        manager: Any,
        hidden: HiddenApp,
        hide: Boolean,
    ): Boolean {
        // Writers get only the package and user, not the desired state, so success is judged
        // solely by rereading the hidden state after each call.
        val writers = hiddenDataWriters(manager)
        val user = userHandle(hidden.userId)
        writers.forEach { method ->
            runCatching { method.invoke<Any>(hidden.packageName, user) }
            // Stops at the first writer after which the state matches; writer exceptions are
            // swallowed.
            if (isHiddenNow(hidden) == hide) return true
        }
        // With no writers, the result is just whether the state already matches.
        return isHiddenNow(hidden) == hide
    }

    /**
     * Membership is checked by the key built from package name and user id in the current
     * hidden-app map.
     */
    private fun isHiddenNow(hidden: HiddenApp): Boolean =
        LauncherBackupUtils.hiddenKey(hidden.packageName, hidden.userId) in currentHiddenApps()

    /** 在 manager 的各字段对象上，收集签名为 (String, UserHandle) -> void 的方法。 */
    private fun hiddenDataWriters(manager: Any): List<MethodResolver<*>> = try {
        val out = mutableListOf<MethodResolver<*>>()
        // The empty field filter matches every field; fields holding null are skipped.
        manager.resolve().field { }.forEach { field ->
            val value = field.get<Any>() ?: return@forEach
            out.addAll(
                value.resolve()
                    .method {
                        // Collects every method on each field value with (String, UserHandle)
                        // parameters and a void return; any failure yields an empty list.
                        parameterCount = 2
                        parameters(String::class, UserHandle::class)
                        returnType = Void.TYPE
                    },
            )
        }
        out
    } catch (_: Throwable) {
            emptyList()
        }

    private fun userHandle(userId: Int): UserHandle = (try {
        // Looks up UserHandle.of(int) reflectively; if the call fails or returns something else,
        // the current process's user handle is used.
        UserHandle::class.resolve()
            .method {
                name = "of"
                parameters(Integer.TYPE)
            }
            .firstOrNull()
            ?.invoke<Any>(userId) as? UserHandle
    } catch (_: Throwable) {
            null
        }) ?: android.os.Process.myUserHandle()

    /** 读取当前隐藏应用 SP：优先经 Context 读取，失败再回退解析 dataRoot/shared_prefs 下的文件。 */
    private fun currentHiddenApps(): Map<String, Int> {
        val app = hostContext
        if (app != null) {
            val fromContext = runCatching {
                // Entries whose values are not Int are dropped.
                app.getSharedPreferences(HIDDEN_PREFS_NAME, Context.MODE_PRIVATE).all.mapNotNull { (k, v) ->
                    val i = v as? Int ?: return@mapNotNull null
                    k to i
                }.toMap()
            }.getOrNull()
            // A successful Context read wins, even when it returns an empty map.
            if (fromContext != null) return fromContext
        }
        val root = dataRoot ?: return emptyMap()
        val xml = File(File(root, "shared_prefs"), HIDDEN_PREFS_FILE)
        // If the file cannot be read, null is passed to the parser.
        return LauncherBackupUtils.parseHiddenPrefsXml(runCatching { xml.readText() }.getOrNull())
    }

    /**
     * 通过 LauncherAppState → LauncherModel#forceReload 重载布局。
     * 失败时返回错误信息，成功返回 null。
     */
    private fun forceReloadLayout(): String? {
        // Returns null on success and an error message otherwise, so restore can tell the two
        // apart.
        val app = hostContext ?: return "no context"
        return runCatching {
            val appState = launcherAppState(app) ?: throw IllegalStateException("no LauncherAppState")
            // Uses the same LauncherAppState to getModel chain as isModelLoaded.
            val model = appState.resolve()
                .method {
                    name = "getModel"
                    superclass()
                }
                .firstOrNull()?.invoke<Any>()
                ?: throw IllegalStateException("no LauncherModel")
            model.resolve()
                .method {
                    name = "forceReload"
                    superclass()
                }
                .firstOrNull()?.invoke<Any>()
            null
        }.getOrElse { error ->
            YLog.debug("LauncherBackup forceReload 失败", error)
            error.message ?: error.javaClass.simpleName
        }
    }

    /** 读 launcher_mode 的当前 type（失败返回 null）。 */
    private fun currentLauncherMode(): Int? = runCatching {
        // Calls the static no-argument getInstance, then getCurType; a non-Int result also becomes
        // null.
        LAUNCHER_MODE_MANAGER.toClass(launcherClassLoader()).resolve()
            .method {
                name = "getInstance"
                emptyParameters()
            }
            .firstOrNull()
            ?.invoke<Any>()
            ?.resolve()
            ?.method {
                name = "getCurType"
                superclass()
            }
            ?.firstOrNull()
            ?.invoke<Any>() as? Int
    }.getOrElse { error ->
        YLog.debug("LauncherBackup 读取 launcher_mode 失败", error)
        null
    }

    /** 宿主的类加载器，取不到时回退到本类的类加载器。 */
    private fun launcherClassLoader(): ClassLoader =
        runCatching { hostClassLoader }.getOrNull() ?: javaClass.classLoader

    /** 整表覆盖：先删当前表，再按备份与当前库共有的列重插。 */
    private fun restoreTable(database: SQLiteDatabase, table: String, rows: JSONArray) {
        // Reads the current table's column names before deleting, so the insert only uses columns
        // the live schema has.
        val existing = queryColumns(database, table)
        // The delete runs before any check, so an empty row array or a table without columns
        // leaves the table empty.
        database.execSQL("DELETE FROM ${table.quote()}")
        if (rows.length() == 0 || existing.isEmpty()) return
        // Column names come only from the first row; keys seen only in later rows are ignored, and
        // a later row missing a key binds null.
        val firstRowKeys = runCatching { buildList { rows.getJSONObject(0).keys().forEach { add(it) } } }.getOrElse { emptyList() }
        // Keeps the first row's key order while dropping columns the current table lacks.
        val commonColumns = firstRowKeys.filter { it in existing }
        if (commonColumns.isEmpty()) {
            LogUtils.d(TAG, "restoreTable", "备份与当前库没有共同列，跳过: $table")
            return
        }
        val columns = commonColumns.joinToString(", ") { it.quote() }
        val placeholders = commonColumns.joinToString(", ") { "?" }
        val sql = "INSERT INTO ${table.quote()} ($columns) VALUES ($placeholders)"
        for (i in 0 until rows.length()) {
            // Array entries that are not objects are skipped.
            val row = rows.optJSONObject(i) ?: continue
            // Each value is turned back from its JSON form into a bind argument by toBindArg.
            val args = commonColumns.map { key -> row.opt(key).toBindArg() }
            database.execSQL(sql, args.toTypedArray())
        }
        // The logged count is the array length, which includes any skipped non-object entries.
        LogUtils.d(TAG, "restoreTable", "写回表 $table 行数 ${rows.length()}")
    }

    /**
     * Wraps the identifier in double quotes, the SQLite form used here for table and column names
     * in generated SQL.
     */
    private fun String.quote(): String = "\"$this\""

    /** 把 JSON 值还原为可绑定的参数：blob 还原为字节，数组转为字符串。 */
    private fun Any?.toBindArg(): Any? = when (this) {
        // Both Kotlin null and JSONObject.NULL bind as SQL NULL.
        null, JSONObject.NULL -> null
        is JSONObject -> runCatching { Base64.decode(optString("blob"), Base64.NO_WRAP) }.getOrNull()
        is JSONArray -> toString()
        else -> this
    }

    /**
     * Returns null unless launcher.db exists as a regular file under dataRoot/databases.
     */
    private fun launcherDb(): File? {
        val root = dataRoot ?: return null
        val db = File(File(root, "databases"), "launcher.db")
        return if (db.isFile) db else null
    }

    /**
     * Any failure, including one left after retries, returns null.
     */
    private fun openDatabase(file: File, flags: Int): SQLiteDatabase? {
        return try {
            withRetry { SQLiteDatabase.openDatabase(file.absolutePath, null, flags) }
        } catch (_: Throwable) { null }
    }

    /** 数据库被锁或忙时按递增间隔重试，其他异常直接抛出。 */
    private fun <T> withRetry(attempts: Int = 3, block: () -> T): T {
        // With the default 3 attempts, a busy database sleeps 300, 600 and 900 ms, then rethrows
        // the last error.
        var last: Throwable? = null
        repeat(attempts) { attempt ->
            try {
                // Returning here leaves withRetry directly because repeat is inline.
                return block()
            } catch (t: Throwable) {
                last = t
                val msg = t.message.orEmpty()
                // Matching is case-insensitive; any other error is rethrown at once without
                // retrying.
                if (!(msg.contains("locked", true) || msg.contains("busy", true))) throw t
                LogUtils.d(TAG, "openDatabase", "数据库忙，重试 ${attempt + 1}: $msg")
                try {
                    Thread.sleep(300L * (attempt + 1))
                } catch (_: Throwable) {
                    // 等待被打断时直接进入下一次重试。
                }
            }
        }
        throw last ?: IllegalStateException("retry exhausted")
    }

    /**
     * Lists the user tables present, so only known layout tables that actually exist are dumped or
     * restored.
     */
    private fun queryTableNames(database: SQLiteDatabase): Set<String> {
        val out = mutableSetOf<String>()
        database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { cursor ->
            while (cursor.moveToNext()) cursor.getString(0)?.let { out.add(it) }
        }
        return out
    }

    private fun queryColumns(database: SQLiteDatabase, table: String): List<String> {
        val out = mutableListOf<String>()
        database.rawQuery("PRAGMA table_info(${table.quote()})", null).use { cursor ->
            val nameIdx = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) {
                if (nameIdx >= 0) cursor.getString(nameIdx)?.let { out.add(it) }
            }
        }
        return out
    }

    /**
     * Dumps every column of every row as an object of column name to value, in cursor order.
     */
    private fun dumpTable(database: SQLiteDatabase, table: String): JSONArray {
        val rows = JSONArray()
        database.rawQuery("SELECT * FROM ${table.quote()}", null).use { cursor ->
            val columns = cursor.columnNames
            while (cursor.moveToNext()) {
                val row = JSONObject()
                for (i in columns.indices) {
                    row.put(columns[i], cursor.readValue(i))
                }
                rows.put(row)
            }
        }
        return rows
    }

    /**
     * Integers become Long and floats Double; a blob becomes an object with a "blob" Base64
     * string, for example bytes 01 02 become {"blob":"AQI="}, which toBindArg reverses.
     */
    private fun Cursor.readValue(index: Int): Any = when (getType(index)) {
        Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
        Cursor.FIELD_TYPE_INTEGER -> getLong(index)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
        Cursor.FIELD_TYPE_BLOB -> JSONObject().put("blob", Base64.encodeToString(getBlob(index), Base64.NO_WRAP))
        else -> getString(index) ?: JSONObject.NULL
    }

    /**
     * 找到 launcher 的数据目录：依次尝试 Context#getDataDir 与几个常见路径，
     * 取第一个含 databases/launcher.db 的候选。
     */
    private fun resolveDataRoot(context: Context, pkg: String): File? {
        // Tried in order: Context#getDataDir, then the device-encrypted, per-user and legacy data
        // paths for the package.
        val candidates = listOf(
            runCatching { context.dataDir }.getOrNull(),
            File("/data/user_de/0/$pkg"),
            File("/data/user/0/$pkg"),
            File("/data/data/$pkg"),
        ).filterNotNull()
        return candidates.firstOrNull {
            // An exception while checking a candidate counts as launcher.db being absent.
            runCatching { File(it, "databases/launcher.db").isFile }.getOrElse { false }
        }
    }

    /**
     * retryable defaults to false; only autoBackup sets it, based on the write error's message.
     */
    private data class Outcome(
        val ok: Boolean,
        val message: String,
        val retryable: Boolean = false,
    )

    /**
     * Delay between host initialization attempts when hostApplication is not yet available.
     */
    private const val INIT_RETRY_DELAY_MS = 200L
    /**
     * Together with the 200 ms delay this bounds the retry window to about 10 s.
     */
    private const val INIT_RETRY_TIMES = 50
}
