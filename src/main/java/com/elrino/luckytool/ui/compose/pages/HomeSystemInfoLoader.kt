/*
 * Reads device info entries off the main thread, reusing the cached list while the OTA version is
 * unchanged. It then publishes the list to Compose state and runs the follow-up check.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.runtime.MutableState

import com.elrino.luckytool.IGlobalFuncController
import com.elrino.luckytool.utils.DeviceInfoEntry
import com.elrino.luckytool.utils.getDeviceInfoEntries

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeSystemInfoLoader(
    private val controller: IGlobalFuncController?,
    private val systemInfo: MutableState<List<DeviceInfoEntry>?>,
    private val checkDexOptimize: () -> Unit,
) {
    suspend fun load() {
        // 在 IO 线程读取设备信息，ota 未变时复用缓存
        val (otaVersion, info) = withContext(Dispatchers.IO) {
            val otaVersion = controller?.otaVersion
            // Cached under version A while the controller now reports B, so the cache misses and
            // the entries are read fresh.
            otaVersion to (DeviceInfoCache.get(otaVersion) ?: getDeviceInfoEntries(controller))
        }
        // Also runs on a cache hit, which rewrites the snapshot with the same values.
        DeviceInfoCache.put(otaVersion, info)
        systemInfo.value = info
        // Runs only after the new entries are in state.
        checkDexOptimize()
    }
}
