/*
 * Wraps XXPermissions to check, request and open settings for AppPermission kinds on an Activity.
 * Companion-level state, a weak activity reference plus a flag, marks a request in flight, so the
 * same activity cannot start a second request until the result callback or onHostDestroyed clears
 * it.
 */
package com.elrino.luckytool.utils

import android.app.Activity
import com.hjq.permissions.XXPermissions
import java.lang.ref.WeakReference

/**
 * 权限管理器
 */
class PermissionUtils(val activity: Activity) {

    companion object {
        private var requester: WeakReference<Activity>? = null
        private var requesting = false

        fun onHostDestroyed(activity: Activity) {
            // Returns early only when a different, still-live activity holds the state; a null or
            // cleared reference lets the reset run.
            if (requester?.get()?.let { it != activity } == true) return
            requesting = false
            requester = null
        }

        /**
         * 检查所有权限是否已授予
         */
        fun areAllGranted(activity: Activity): Boolean =
            XXPermissions.isGrantedPermissions(activity, AppPermission.values().map { it.toPermission() })

        /**
         * 检查指定权限是否已授予
         */
        fun isGranted(activity: Activity, kind: AppPermission): Boolean {
            return XXPermissions.isGrantedPermission(activity, kind.toPermission())
        }

        fun isDoNotAskAgain(activity: Activity, kind: AppPermission): Boolean {
            return XXPermissions.isDoNotAskAgainPermission(activity, kind.toPermission())
        }
    }

    /**
     * 请求单个权限
     */
    fun request(kind: AppPermission, onResult: (Boolean) -> Unit = {}) {
        if (!beginRequest()) return
        XXPermissions.setCheckMode(false)
        XXPermissions.with(activity)
            .permission(kind.toPermission())
            .request { _, deniedList ->
                finishRequest()
                // True only when the denied list is empty.
                onResult(deniedList.isEmpty())
            }
    }

    fun openSystemPermissionSettings(kind: AppPermission) {
        XXPermissions.startPermissionActivity(activity, listOf(kind.toPermission()))
    }

    private fun beginRequest(): Boolean {
        if (activity.isDestroyed || activity.isFinishing) return false
        // Only a pending request from this same activity blocks; another activity's request takes
        // over the state.
        if (requesting && requester?.get() == activity) return false
        requesting = true
        requester = WeakReference(activity)
        return true
    }

    private fun finishRequest() {
        // Clears only if this activity still owns the state, so a late callback never resets
        // another activity's request.
        if (requester?.get() == activity) {
            requesting = false
            requester = null
        }
    }
}
