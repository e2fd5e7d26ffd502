/*
 * Reads the root and framework version strings for a Context through DeviceUtils.
 */
package com.elrino.luckytool.ui.compose.pages

import android.content.Context

import com.elrino.luckytool.utils.DeviceUtils

internal class HomeVersionsLoader(private val context: Context) {
    fun load(): Pair<String, String> {
        val rootVersion = DeviceUtils.getRootVersion(context)
        val frameworkVersion = DeviceUtils.getFrameWorkVersion(context)
        // The first value is the root version and the second is the framework version.
        return rootVersion to frameworkVersion
    }
}
