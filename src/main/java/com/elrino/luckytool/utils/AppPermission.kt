/*
 * Pairs each permission the app asks for with a string resource for its label, and maps it to the
 * matching permission object from the com.hjq.permissions library.
 */
package com.elrino.luckytool.utils

import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elrino.luckytool.R

enum class AppPermission(val labelRes: Int) {
    MANAGE_EXTERNAL_STORAGE(R.string.all_files_access_permission),
    REQUEST_INSTALL_PACKAGES(R.string.install_app_permission),
    GET_INSTALLED_APPS(R.string.installed_apps_permission),
    NOTIFICATION_SERVICE(R.string.send_notification_permission);

    /**
     * The when covers every constant with no else branch, so adding a constant without a matching
     * branch here fails to compile.
     */
    fun toPermission(): IPermission = when (this) {
        MANAGE_EXTERNAL_STORAGE -> PermissionLists.getManageExternalStoragePermission()
        REQUEST_INSTALL_PACKAGES -> PermissionLists.getRequestInstallPackagesPermission()
        GET_INSTALLED_APPS -> PermissionLists.getGetInstalledAppsPermission()
        NOTIFICATION_SERVICE -> PermissionLists.getNotificationServicePermission()
    }
}
