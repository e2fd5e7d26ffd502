/*
 * Decides when a scheduled launcher auto-backup is due, and keeps last-attempt and last-success
 * timestamps in private SharedPreferences. Callers read those timestamps, pass them to
 * autoBackupDue with the interval, and record the outcome with markAttempt or markSuccess. Any
 * storage failure reads as 0, meaning "never", and failed writes are dropped silently.
 */
package com.elrino.luckytool.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 桌面定时自动备份的判定与状态记录。
 *
 * - [autoBackupDue]：按上次成功 / 上次尝试时间判断是否该进行一次自动备份。
 * - [isProviderUnavailable] / [mentionsProviderUnavailable]：识别备份提供方尚不可用（"Unknown URL"）的错误。
 * - 上次尝试与上次成功的时间保存在 [PREFS_NAME] 中，读写失败时静默忽略。
 */
object LauncherBackupGate {
    private const val PREFS_NAME = "luckytool_launcher_backup"
    private const val HOUR_MS = 3_600_000L
    private const val CLOCK_ROLLBACK_TOLERANCE_MS = 60_000L
    private const val KEY_LAST_ATTEMPT_MS = "auto_last_attempt_ms"
    private const val KEY_LAST_SUCCESS_MS = "auto_last_success_ms"
    private const val PROVIDER_UNAVAILABLE_PREFIX = "Unknown URL"
    const val PROVIDER_RETRY_TIMES = 3
    const val PROVIDER_RETRY_DELAY_MS = 5 * 60_000L
    // 失败重试间隔（基础值）：30 分钟。
    const val DEFAULT_RETRY_GAP_MS = 30L * 60_000L

    /**
     * Example with intervalHours=24: a success 10h ago gives false. With no success and the
     * default 30-minute gap, an attempt 20 minutes ago gives false, and one 31 minutes ago gives
     * true.
     */
    fun autoBackupDue(
        now: Long,
        lastSuccess: Long,
        lastAttempt: Long,
        intervalHours: Int,
        retryGapMs: Long = DEFAULT_RETRY_GAP_MS,
    ): Boolean {
        if (intervalHours <= 0) return false
        // A clock set backwards makes the stored times lie in the future, so this forces a backup
        // instead of waiting out the gap.
        if (clockRolledBack(now, lastSuccess, lastAttempt)) return true
        // intervalHours is widened to Long by HOUR_MS, so large intervals do not overflow.
        if (lastSuccess > 0L && now - lastSuccess < intervalHours * HOUR_MS) return false
        return lastAttempt <= 0L || now - lastAttempt >= retryGapMs
    }

    /**
     * A null message becomes empty and therefore never matches.
     */
    fun isProviderUnavailable(throwable: Throwable): Boolean =
        throwable is IllegalArgumentException &&
            (throwable.message.orEmpty()).startsWith(PROVIDER_UNAVAILABLE_PREFIX)

    fun mentionsProviderUnavailable(detail: String): Boolean = detail.contains(PROVIDER_UNAVAILABLE_PREFIX)

    /**
     * null signals that no retries remain: 0 gives null, and 2 gives 300000.
     */
    fun providerRetryDelayMs(retriesLeft: Int) = if (retriesLeft > 0) PROVIDER_RETRY_DELAY_MS else null

    fun readLastSuccess(context: Context) = read(context, KEY_LAST_SUCCESS_MS)

    fun readLastAttempt(context: Context) = read(context, KEY_LAST_ATTEMPT_MS)

    fun markAttempt(context: Context, at: Long = System.currentTimeMillis()) = write(context) { editor ->
        editor.putLong(KEY_LAST_ATTEMPT_MS, at)
    }

    /** 成功同时视为一次尝试。 */
    fun markSuccess(context: Context, at: Long = System.currentTimeMillis()) = write(context) { editor ->
        editor.putLong(KEY_LAST_SUCCESS_MS, at)
        editor.putLong(KEY_LAST_ATTEMPT_MS, at)
    }

    private fun read(context: Context, key: String): Long =
        runCatching { prefs(context)?.getLong(key, 0L) ?: 0L }.getOrDefault(0L)

    private fun write(context: Context, block: (SharedPreferences.Editor) -> Unit) {
        runCatching {
            prefs(context)?.let {
                val editor = it.edit()
                block(editor)
                // commit writes synchronously; its boolean result is ignored.
                editor.commit()
            }
        }
    }

    private fun prefs(context: Context): SharedPreferences? =
        runCatching { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }.getOrNull()

    /** 当前时间比记录的时间早出容差以上，视为系统时钟被回拨。 */
    private fun clockRolledBack(now: Long, lastSuccess: Long, lastAttempt: Long): Boolean =
        (lastSuccess > 0L && now + CLOCK_ROLLBACK_TOLERANCE_MS < lastSuccess) ||
            (lastAttempt > 0L && now + CLOCK_ROLLBACK_TOLERANCE_MS < lastAttempt)
}
