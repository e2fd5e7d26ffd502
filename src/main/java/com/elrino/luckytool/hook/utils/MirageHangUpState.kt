/*
 * Holds process-wide state for a single hung-up task, shared across threads: an atomic current
 * taskId, a taskId-to-display map, per-task minimize timestamps, a set of released displays and a
 * volatile keep-float deadline. Callers mark a task hung up, attach its display and arm the
 * keep-float window. clearHangUp, onDisplayReleased and onStacksMovedBack reset the taskId to -1
 * and the deadline to 0 together, so shouldKeepFloat stops matching. Reflection helpers read
 * taskId, userId and package name from hook arguments by trying field names in order, and treat
 * any failure as "not found".
 */
package com.elrino.luckytool.hook.utils

import android.os.SystemClock
import com.torsazo.kavaref.KavaRef.Companion.resolve
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 潜龙（Mirage 悬浮窗）hang up 状态的纯数据层。
 *
 * 仅维护「被挂起的 taskId」「taskId→虚拟屏显示」等映射。
 *
 * 行为约束：
 *  - [onStacksMovedBack] / [onDisplayReleased] 全量/按屏清场。
 *  - [shouldHandleMinimize] 对同 taskId 的重复 minimize 在 [MINIMIZE_DEDUPE_MS] 内返回 false。
 */
object MirageHangUpState {

    const val TAG = "MirageHangUp"

    /** hang up 后的保活窗口时长。 */
    const val KEEP_FLOAT_MS = 2800L

    /** 同 taskId 在该窗口内的重复 minimize 视为无效。 */
    const val MINIMIZE_DEDUPE_MS = 3000L

    // 任务载体类名，按 name 匹配。
    private const val TASK_CLASS = "com.android.server.wm.Task"
    private const val FLOAT_HANDLE_INFO = "FloatHandleInfo"
    private const val ZOOM_TASK_INFO = "ZoomTaskInfo"
    /** 反射时沿父类链向上取值，依次尝试各字段名。 */
    private val TASK_ID_FIELDS = arrayOf("mTaskId", "taskId")
    /** 反射读 userId 用的字段名。 */
    private val USER_ID_FIELDS = arrayOf("userId", "mUserId", "uid")

    /** 反射读 pkgName 用的字段名。 */
    private val PKG_NAME_FIELDS = arrayOf("pkgName", "mPkgName", "packageName")

    private val hangUpTaskId = AtomicInteger(-1)
    /** taskId -> 虚拟屏 display id。 */
    private val mirageDisplays = ConcurrentHashMap<Int, Int>()
    /** taskId -> 最近一次处理 minimize 的时间，用于短时去重。 */
    private val minimizeAt = ConcurrentHashMap<Int, Long>()
    /** 已被 release 的虚拟屏 displayId。 */
    private val releasedDisplays = ConcurrentHashMap.newKeySet<Int>()

    /** 当前 hang up 的任务；-1 表示无挂起任务。 */
    fun currentTaskId(): Int = hangUpTaskId.get()

    /**
     * Negative ids never match, so -1 is never reported as hung up, even while no task is held.
     */
    fun isHangUp(taskId: Int): Boolean = taskId >= 0 && hangUpTaskId.get() == taskId

    /**
     * minimize/detach 入口的去重闸门。同 taskId 在 [MINIMIZE_DEDUPE_MS] 内重入
     * 直接返回 false，否则记录时间并返回 true。
     */
    fun shouldHandleMinimize(taskId: Int): Boolean {
        if (taskId < 0) return false
        val now = SystemClock.uptimeMillis()
        val prev = minimizeAt[taskId]
        // With prev 1000 and now 3500, 2500 < 3000, so the call returns false and the stored time
        // stays 1000. A call at 4000 passes and stores the new time.
        if (prev != null && now - prev < MINIMIZE_DEDUPE_MS) return false
        minimizeAt[taskId] = now
        return true
    }

    fun markHangUp(taskId: Int) {
        // Replaces any earlier hung-up task without clearing that task's display mapping or the
        // deadline.
        hangUpTaskId.set(taskId)
    }

    fun attachDisplay(taskId: Int, displayId: Int) {
        // Display ids of 0 or below are dropped, which lets 0 mean "no mapping" in displayOf,
        // clearHangUp and takeDisplay.
        if (taskId >= 0 && displayId > 0) mirageDisplays[taskId] = displayId
    }

    /** taskId 对应的虚拟屏 id；无映射时返回 0。 */
    fun displayOf(taskId: Int): Int = mirageDisplays[taskId] ?: 0

    /** 开启 [KEEP_FLOAT_MS] 保活窗口。 */
    fun armKeepFloat() {
        keepFloatUntil = SystemClock.uptimeMillis() + KEEP_FLOAT_MS
    }

    fun clearHangUp(taskId: Int): Int {
        // Only the currently hung-up task can be cleared; a mismatched id leaves all state
        // untouched and returns 0.
        if (taskId < 0 || hangUpTaskId.get() != taskId) return 0
        hangUpTaskId.set(-1)
        keepFloatUntil = 0L
        // Returns the detached display id to the caller; 0 means none was attached.
        return mirageDisplays.remove(taskId) ?: 0
    }

    /**
     * Removes the display mapping whatever the hang-up state is, leaving hangUpTaskId and the
     * deadline unchanged.
     */
    fun takeDisplay(taskId: Int): Int {
        if (taskId < 0) return 0
        return mirageDisplays.remove(taskId) ?: 0
    }

    /** 标记 displayId 已释放。 */
    fun markDisplayReleased(displayId: Int) {
        if (displayId > 0) releasedDisplays.add(displayId)
    }

    /** 该 displayId 是否曾被 release 过。 */
    fun wasDisplayReleased(displayId: Int): Boolean =
        displayId > 0 && releasedDisplays.contains(displayId)

    /**
     * 虚拟屏释放回调：清掉映射到该屏的全部 taskId，
     * 若其中包含当前挂起任务则一并清除挂起状态；返回清除的数量。
     */
    fun onDisplayReleased(displayId: Int): Int {
        if (displayId <= 0) return 0
        // Collects every task mapped to this display, since several tasks may share one, and the
        // returned count includes all of them.
        val toRemove = mirageDisplays.filterValues { it == displayId }.keys.toList()
        toRemove.forEach { mirageDisplays.remove(it) }
        // Hang-up state and deadline are reset only if the held task was among those on this
        // display.
        if (hangUpTaskId.get() in toRemove) {
            hangUpTaskId.set(-1)
            keepFloatUntil = 0L
        }
        return toRemove.size
    }

    /** 全量清场，返回清除的映射数。 */
    fun onStacksMovedBack(): Int {
        val cleared = mirageDisplays.size
        mirageDisplays.clear()
        hangUpTaskId.set(-1)
        keepFloatUntil = 0L
        return cleared
    }

    /**
     * Volatile so a deadline written on one thread is seen by shouldKeepFloat on another; 0 means
     * disarmed, because any current uptime exceeds it.
     */
    @Volatile
    private var keepFloatUntil = 0L

    /** 保活窗口内，args 是否命中当前挂起任务。 */
    fun shouldKeepFloat(args: List<Any?>?): Boolean {
        // Arming at uptime 10000 sets the deadline to 12800, so a call at 12801 returns false even
        // if a task is still hung up.
        if (SystemClock.uptimeMillis() > keepFloatUntil) return false
        val taskId = currentTaskId()
        if (taskId < 0 || args.isNullOrEmpty()) return false
        return args.any { matchesTask(it, taskId) }
    }

    fun isTask(obj: Any?): Boolean {
        if (obj == null) return false
        // Exact name comparison, so subclasses of Task are not counted.
        return obj.javaClass.name == TASK_CLASS
    }

    fun findTask(args: Iterable<Any?>?): Any? = args?.firstOrNull { it != null && isTask(it) }

    fun findMinimizeInfo(args: Iterable<Any?>?): Any? = args?.firstOrNull {
        // Substring match accepts any class whose name contains ZoomTaskInfo.
        it != null && it.javaClass.name.contains(ZOOM_TASK_INFO)
    }

    fun pkgNameOf(obj: Any?): String? {
        if (obj == null) return null
        for (field in PKG_NAME_FIELDS) {
            // Each name is tried in order; a missing field, wrong type or reflection error becomes
            // null, and empty strings are skipped too.
            val v = runCatching {
                obj.resolve().firstFieldOrNull { name = field; superclass() }?.get<String>()
            }.getOrNull()
            if (!v.isNullOrEmpty()) return v
        }
        return null
    }

    /** 带 taskId 的载体：精确类名 / FloatHandleInfo / ZoomTaskInfo。 */
    private fun isTaskCarrier(className: String) =
        className == TASK_CLASS || className.contains(FLOAT_HANDLE_INFO) || className.contains(ZOOM_TASK_INFO)

    /** 从 args 中提取 FloatHandleInfo / ZoomTaskInfo / Task 的 taskId。 */
    fun taskIdFromArgs(args: Iterable<Any?>?): Int =
        args?.firstNotNullOfOrNull { taskIdOf(it).takeIf { id -> id >= 0 } } ?: -1

    /** 从带 mTaskId/taskId 字段的任务载体读 taskId；读不到返回 -1。 */
    fun taskIdOf(obj: Any?): Int {
        if (obj == null) return -1
        // Objects outside the carrier classes are rejected before any reflection, so an unrelated
        // object with a taskId field yields -1.
        if (!isTaskCarrier(obj.javaClass.name)) return -1
        for (field in TASK_ID_FIELDS) {
            val v = runCatching {
                obj.resolve().firstFieldOrNull { name = field; superclass() }?.get<Int>()
            }.getOrNull()
            // Any non-null value is returned as read, including 0 or negatives; only null moves on
            // to the next name.
            if (v != null) return v
        }
        return -1
    }

    /** 读 userId。args 中的对象优先，其次 task，都读不到返回 0。 */
    fun userIdOf(task: Any?, args: Iterable<Any?>?): Int {
        // The return exits userIdOf at the first argument with a readable non-negative id, so args
        // take priority over task.
        args?.forEach { a -> readUserId(a)?.let { return it } }
        return readUserId(task) ?: 0
    }

    private fun readUserId(obj: Any?): Int? {
        if (obj == null) return null
        for (field in USER_ID_FIELDS) {
            val v = runCatching {
                obj.resolve().firstFieldOrNull { name = field; superclass() }?.get<Int>()
            }.getOrNull()
            // A negative value is treated like a missing field, and the next name is tried.
            if (v != null && v >= 0) return v
        }
        return null
    }

    private fun matchesTask(target: Any?, taskId: Int): Boolean {
        if (target == null) return false
        // A bare Int argument is compared directly as a taskId, so any integer argument equal to
        // the held id counts as a match.
        val targetId = when (target) {
            is Int -> target
            else -> {
                val className = target.javaClass.name
                // This return leaves matchesTask itself for objects that are not task carriers.
                if (!isTaskCarrier(className)) return false
                taskIdOf(target)
            }
        }
        return targetId == taskId
    }
}
