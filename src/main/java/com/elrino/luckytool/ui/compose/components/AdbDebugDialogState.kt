/*
 * Holds the Compose state of a dialog that turns network adb debugging on and off through an
 * IAdbDebugController. The fields are seeded once from the controller's current port and IP.
 * toggle routes to enable or disable, which run the controller calls on Dispatchers.IO inside the
 * given scope and then update enabled, command and error; busy is true meanwhile.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elrino.luckytool.IAdbDebugController
import com.elrino.luckytool.utils.PrefState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdbDebugDialogState(
    val adb: IAdbDebugController,
    private val otherPrefs: PrefState,
    private val scope: CoroutineScope,
) {
    private val initialPort = runCatching { adb.adbPort }.getOrDefault(0)
    /**
     * Both 0 and -1 count as off, so any other port means network adb is already on.
     */
    private val initialEnabled = initialPort != 0 && initialPort != -1
    private val initialIp = runCatching { adb.wifiIP }.getOrDefault("IP") ?: "IP"

    /**
     * When off, the field is prefilled from the port last saved by a successful enable.
     */
    var portText by mutableStateOf(
        if (initialEnabled) initialPort.toString()
        else otherPrefs.getString(KEY_ADB_PORT, DEFAULT_ADB_PORT) ?: DEFAULT_ADB_PORT
    )
    var enabled by mutableStateOf(initialEnabled)
    var busy by mutableStateOf(false)
    var error by mutableStateOf<AdbDebugError?>(null)
    var command by mutableStateOf<String?>(
        if (initialEnabled) "adb connect $initialIp:$initialPort" else null
    )

    fun toggle(checked: Boolean) {
        // Repeated or overlapping switch events are dropped, so only one restart runs at a time.
        if (busy || checked == enabled) return
        if (checked) enable() else disable()
    }

    fun updatePortText(value: String) {
        // Keeps at most five digits, e.g. "12a3456" becomes "12345"; range checking waits for
        // enable.
        portText = value.filter { it.isDigit() }.take(5)
        // Input errors clear on edit, but OperationFailed stays until the next toggle.
        if (error != AdbDebugError.OperationFailed) {
            error = null
        }
    }

    private fun enable() {
        val port = portText.toIntOrNull()
        if (port == null) {
            error = if (portText.isBlank()) AdbDebugError.PortBlank else AdbDebugError.PortOutOfRange
            return
        }
        if (port !in ADB_PORT_RANGE) {
            error = AdbDebugError.PortOutOfRange
            return
        }
        error = null
        scope.launch {
            busy = true
            val success = runCatching {
                withContext(Dispatchers.IO) {
                    adb.adbPort = port
                    adb.restartAdb()
                }
            }.isSuccess
            // Reset on both paths; on failure enabled and command keep their old values.
            busy = false
            if (!success) {
                error = AdbDebugError.OperationFailed
                return@launch
            }
            val ip = runCatching { adb.wifiIP }.getOrNull() ?: "IP"
            // The port is saved only after the restart succeeded.
            otherPrefs.set(KEY_ADB_PORT, port.toString())
            enabled = true
            command = "adb connect $ip:$port"
        }
    }

    private fun disable() {
        error = null
        scope.launch {
            busy = true
            val success = runCatching {
                withContext(Dispatchers.IO) {
                    // Restart adb with the network port switched off, then reset the stored port
                    adb.adbPort = -1
                    adb.restartAdb()
                    adb.adbPort = 0
                }
            }.isSuccess
            busy = false
            if (!success) {
                error = AdbDebugError.OperationFailed
                return@launch
            }
            enabled = false
            command = null
        }
    }
}
