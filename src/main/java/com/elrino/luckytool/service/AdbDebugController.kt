package com.elrino.luckytool.service

import android.content.Context
import android.net.wifi.WifiManager
import android.os.SystemProperties
import android.text.format.Formatter
import com.elrino.luckytool.IAdbDebugController

/** Network adb through the platform's properties, which on the phone take the helper's privileges. */
class AdbDebugController(private val context: Context) : IAdbDebugController.Stub() {
    // adbd listens on this port when it starts; 0 or -1 keeps network adb off
    override fun getAdbPort() = SystemProperties.getInt(PORT, 0)
    override fun setAdbPort(port: Int) = SystemProperties.set(PORT, port.toString())
    override fun restartAdb() = SystemProperties.set("ctl.restart", "adbd")

    // The address of the current Wi-Fi connection, null when none is connected
    @Suppress("DEPRECATION")
    override fun getWifiIP(): String? = context.applicationContext.getSystemService(WifiManager::class.java)
        ?.connectionInfo?.ipAddress?.takeIf { it != 0 }?.let(Formatter::formatIpAddress)

    private companion object {
        const val PORT = "service.adb.tcp.port"
    }
}
