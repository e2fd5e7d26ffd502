/*
 * Keeps one shared snapshot of device info entries, tagged with the OTA version they were read
 * under. put replaces the snapshot whole, get returns it only when the tag matches, and getInfo
 * ignores the tag.
 */
package com.elrino.luckytool.ui.compose.pages

import com.elrino.luckytool.utils.DeviceInfoEntry

internal object DeviceInfoCache {

    private data class Snapshot(val ota: String?, val entries: List<DeviceInfoEntry>)

    /**
     * Volatile so a snapshot written from an IO thread is seen by readers on other threads.
     */
    @Volatile
    private var snapshot: Snapshot? = null

    // 不管 ota 是什么都直接返回
    fun getInfo(): List<DeviceInfoEntry>? = snapshot?.entries

    // 带 ota key：ota 一致才命中
    fun get(otaVersion: String?): List<DeviceInfoEntry>? {
        // A null version matches a stored null version, so a missing controller can still hit the
        // cache.
        val snapshot = snapshot?.takeIf { it.ota == otaVersion }
        return snapshot?.entries
    }

    fun put(otaVersion: String?, value: List<DeviceInfoEntry>) {
        snapshot = Snapshot(otaVersion, value)
    }
}
