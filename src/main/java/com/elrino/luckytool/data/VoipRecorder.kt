/*
 * Serializable record naming an app by package and display name, with an activity that defaults to
 * an empty string.
 */
package com.elrino.luckytool.data

import java.io.Serializable

data class VoipRecorder(
    val packName: String,
    val appName: String,
    val activity: String = ""
) : Serializable
