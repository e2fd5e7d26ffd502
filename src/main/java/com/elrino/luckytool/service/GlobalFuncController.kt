package com.elrino.luckytool.service

import android.os.SystemProperties
import com.elrino.luckytool.IGlobalFuncController

/** Device facts for the Home tab. */
class GlobalFuncController : IGlobalFuncController.Stub() {
    // Null when the property is unset, so the device info falls back to the build's display id
    override fun getOtaVersion(): String? = SystemProperties.get("ro.build.version.ota").ifEmpty { null }
}
