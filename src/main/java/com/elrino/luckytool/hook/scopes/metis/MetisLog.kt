/*
 * Thin wrappers that log under a fixed tag through LogUtils; warnings also pass an extra true
 * flag.
 */
package com.elrino.luckytool.hook.scopes.metis

import com.elrino.luckytool.utils.LogUtils

object MetisLog {

    private const val TAG = "Metis"

    fun info(method: String, msg: String) {
        LogUtils.i(TAG, method, msg)
    }

    fun warn(method: String, msg: String) {
        LogUtils.w(TAG, method, msg, true)
    }
}
