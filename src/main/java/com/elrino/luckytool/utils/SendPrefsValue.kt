package com.elrino.luckytool.utils

import android.content.Context
import android.content.Intent
import com.torsazo.yukihookapi.hook.param.DataChannel
import com.torsazo.yukihookapi.runtime.YukiHookBridge

/**
 * Keeps [value] under [key] in the module's "ModulePrefs" (the framework's remote preferences, which
 * the hooked apps read) and sends it to [packageName]'s running process, where
 * `dataChannel.wait(key)` receives it. An empty [packageName] only keeps the value.
 * @param value a String, Boolean, Int, Long, Float or a set of Strings.
 */
fun sendPrefsValue(context: Context, packageName: String, key: String, value: Any) {
    val editor = YukiHookBridge.preferences(hostEnvironment = false)
        .open(context, context.packageName, "ModulePrefs").edit()
    val intent = Intent(DataChannel.ACTION).setPackage(packageName).putExtra(DataChannel.EXTRA_KEY, key)
    when (value) {
        is String -> { editor.putString(key, value); intent.putExtra(DataChannel.EXTRA_VALUE, value) }
        is Boolean -> { editor.putBoolean(key, value); intent.putExtra(DataChannel.EXTRA_VALUE, value) }
        is Int -> { editor.putInt(key, value); intent.putExtra(DataChannel.EXTRA_VALUE, value) }
        is Long -> { editor.putLong(key, value); intent.putExtra(DataChannel.EXTRA_VALUE, value) }
        is Float -> { editor.putFloat(key, value); intent.putExtra(DataChannel.EXTRA_VALUE, value) }
        is Set<*> -> HashSet(value.filterIsInstance<String>()).let { editor.putStringSet(key, it); intent.putExtra(DataChannel.EXTRA_VALUE, it) }
        else -> throw IllegalArgumentException("$key: cannot send a ${value.javaClass.name}")
    }
    editor.apply()
    if (packageName.isNotEmpty()) context.sendBroadcast(intent)
}
