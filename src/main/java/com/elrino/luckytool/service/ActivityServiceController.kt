package com.elrino.luckytool.service

import android.app.ActivityManager
import android.content.Context
import android.content.pm.UserInfo
import android.os.UserManager
import com.elrino.luckytool.IActivityServiceController

/** Force-stops apps for the restart menu; on the phone this takes the helper's privileges. */
class ActivityServiceController(private val context: Context) : IActivityServiceController.Stub() {
    override fun forceStopPackage(pkg: String, userId: Int) =
        context.getSystemService(ActivityManager::class.java)!!.forceStopPackageAsUser(pkg, userId)

    override fun getCurrentUser(): UserInfo =
        context.getSystemService(UserManager::class.java)!!.getUserInfo(ActivityManager.getCurrentUser())
}
