/*
 * Holds a shortcut's key, label, optional icon and optional intent as a java.io.Serializable
 * value, and turns them into a platform ShortcutInfo when needed.
 */
package com.elrino.luckytool.data

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon

import java.io.Serializable

data class ShortcutBean(
    val key: String,
    val label: String,
    val icon: Icon? = null,
    var intent: Intent? = null,
) : Serializable {
    //将 ShortcutBean 转为 ShortcutInfo
    fun toShortcutInfo(context: Context): ShortcutInfo {
        // The key becomes the ShortcutInfo ID, so two beans with the same key stand for the same
        // shortcut.
        val builder = ShortcutInfo.Builder(context, key)
        builder.setShortLabel(label)
        builder.setIcon(icon)
        intent?.let { builder.setIntent(it) } // 如果intent为null则不设置
        return builder.build()
    }
}
