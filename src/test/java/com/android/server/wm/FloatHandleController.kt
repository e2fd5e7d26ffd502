// Fake of the system server's float handle controller, for the hang-up hook tests (no system server here).
package com.android.server.wm

class FloatHandleController {
    /** The host's own answer: the handle is removed. */
    fun isNeedRemoveFloat(info: FloatHandleInfo): Boolean = true
}

class FloatHandleInfo(@JvmField val mTaskId: Int)
