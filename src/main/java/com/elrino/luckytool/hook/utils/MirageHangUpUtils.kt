/*
 * Starts an intent in a mirage window, keeps a task active through reflective flag setters, and
 * releases a mirage virtual display. keepTaskLively first picks a target object from the task,
 * then has invokeLivelyFlag try each name in livelyFlags on it. Each public method catches its own
 * failures, logs them and returns 0 or false instead of throwing.
 */
package com.elrino.luckytool.hook.utils

import android.content.Intent
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.elrino.luckytool.utils.LogUtils
import com.oplus.miragewindow.OplusMirageOptions
import com.oplus.miragewindow.OplusMirageWindowManager

object MirageHangUpUtils {

    private const val tag = "MirageHangUp"
    /**
     * Every name is tried in this order on the same target, and a name the target lacks is simply
     * skipped.
     */
    private val livelyFlags = arrayOf(
        "setLively",
        "setMaintainTaskState",
        "setSceenOffPlay",
        "setSkipMoveTaskToBack",
        "setIgnoreHiddenFlag",
        "setInsensibleFlag",
        "dontPauseAfterQActivityIfNeed"
    )

    fun startMirageWindow(intent: Intent): Int {
        // Returns whatever startMirageWindowMode returns, or 0 if building the options or starting
        // the window throws.
        return runCatching {
            val options = OplusMirageOptions.makeBackgroundStreamModeOptions().toBundle()
            OplusMirageWindowManager.getInstance().startMirageWindowMode(intent, options)
        }.onFailure {
            LogUtils.e(tag, "startMirageWindow", "start mirage window failed: $it")
        }.fold(
            onSuccess = { it },
            onFailure = { 0 }
        )
    }

    fun keepTaskLively(task: Any?, enabled: Boolean = true): Boolean {
        if (task == null) return false
        return runCatching {
            // Unwrap the task if it exposes a wrapper, then prefer its ext impl
            val wrapper = task.resolve().method {
                name = "getWrapper"
                emptyParameters()
            }.firstOrNull()?.invokeTyped() ?: task
            // If neither getWrapper nor getExtImpl is found, the target is the task itself. A task
            // with only getExtImpl yields its ext impl.
            wrapper.resolve().method {
                name = "getExtImpl"
                emptyParameters()
            }.firstOrNull()?.invokeTyped() ?: wrapper
        }.onFailure {
            // A failure here makes the whole call return false without trying any flag.
            LogUtils.e(tag, "keepTaskLively", "get task ext failed: $it")
        }.map { target ->
            livelyFlags.filter { invokeLivelyFlag(target, it, task, enabled) }
        }.map { applied ->
            if (applied.isNotEmpty()) LogUtils.d(tag, "keepTaskLively", "lively ${applied.joinToString("/")}")
            // True if at least one setter ran without throwing. For example, 2 of 7 applied logs
            // "setLively/setInsensibleFlag" and returns true.
            applied.isNotEmpty()
        }.getOrDefault(false)
    }

    /** Tries the flag setter with a boolean, then an int, then a task-typed parameter. */
    private fun invokeLivelyFlag(
        ext: Any,
        methodName: String,
        task: Any?,
        enabled: Boolean
    ): Boolean {
        // A failed lookup becomes null, so the int overload is tried next.
        val booleanMethod = runCatching {
            ext.resolve().method {
                name = methodName
                parameterCount = 1
                parameters { types -> types[0] == Boolean::class.javaPrimitiveType || types[0] == Boolean::class.javaObjectType }
            }.firstOrNull()
        }.getOrNull()
        if (booleanMethod != null) {
            // Once a boolean overload exists, its result decides the flag. A throwing call returns
            // false and does not fall back to the other overloads.
            return runCatching { booleanMethod.invokeTyped(enabled) }.onFailure {
                LogUtils.e(tag, "invokeLivelyFlag", "$methodName(boolean) failed: $it")
            }.isSuccess
        }

        val intMethod = runCatching {
            ext.resolve().method {
                name = methodName
                parameterCount = 1
                parameters { types -> types[0] == Int::class.javaPrimitiveType || types[0] == Int::class.javaObjectType }
            }.firstOrNull()
        }.getOrNull()
        if (intMethod != null) {
            // Maps enabled to 1 and disabled to 0.
            return runCatching { intMethod.invokeTyped(if (enabled) 1 else 0) }.onFailure {
                LogUtils.e(tag, "invokeLivelyFlag", "$methodName(int) failed: $it")
            }.isSuccess
        }

        val taskMethod = runCatching {
            ext.resolve().method {
                name = methodName
                parameterCount = 1
                // Matches against the original task rather than the ext target.
                parameters { types -> types[0].isInstance(task) }
            }.firstOrNull()
        }.getOrNull()
        if (taskMethod != null) {
            return runCatching { taskMethod.invokeTyped(task) }.onFailure {
                LogUtils.e(tag, "invokeLivelyFlag", "$methodName(task) failed: $it")
            }.isSuccess
        }
        // No overload matched, so this flag is not counted as applied.
        return false
    }

    fun releaseMirage(classLoader: ClassLoader, displayId: Int): Boolean {
        // A display id of zero or less is rejected before any manager lookup.
        if (displayId <= 0) return false
        return runCatching {
            val displayManagerUtils = OplusMirageDisplayManagerUtils(classLoader)
            // A null manager returns false without logging an error.
            val manager = displayManagerUtils.getInstance() ?: return@runCatching false
            displayManagerUtils.releaseVirtualDisplay(manager, displayId)
            LogUtils.d(tag, "releaseMirage", "released mirage displayId=$displayId")
            true
        }.onFailure {
            LogUtils.e(tag, "releaseMirage", "release mirage failed displayId=$displayId: $it")
        }.getOrDefault(false)
    }
}
