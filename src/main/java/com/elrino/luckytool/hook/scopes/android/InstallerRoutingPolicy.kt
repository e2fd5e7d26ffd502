/*
 * Classifies intents and intent filters as APK-install requests by checking action, data scheme
 * and MIME type, with no shared state between the two checks.
 */
package com.elrino.luckytool.hook.scopes.android

import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter

/**
 * 包安装路由策略。
 *
 * 这里只判断哪些 Intent 与 IntentFilter 属于“安装 APK”的动作。
 */
internal object InstallerRoutingPolicy {

    const val PREFERENCE_KEY = "allow_third_party_installer"
    const val APK_MIME_TYPE = "application/vnd.android.package-archive"

    private const val ACTION_INSTALL_PACKAGE = "android.intent.action.INSTALL_PACKAGE"

    fun matches(intent: Intent?): Boolean {
        val safeIntent = intent ?: return false
        // Any intent carrying a selector is rejected, even if its own action and type would match.
        if (safeIntent.selector != null) return false
        // Only content or file URIs pass; an intent without data has a null scheme and is
        // rejected.
        if (safeIntent.data?.scheme !in setOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE)) return false

        return when (safeIntent.action) {
            // An untyped INSTALL_PACKAGE intent matches, whereas ACTION_VIEW must carry the APK
            // type explicitly.
            ACTION_INSTALL_PACKAGE -> {
                safeIntent.type == null || safeIntent.type == APK_MIME_TYPE
            }

            Intent.ACTION_VIEW -> {
                safeIntent.type == APK_MIME_TYPE
            }

            else -> false
        }
    }

    fun matches(filter: IntentFilter?): Boolean {
        val safeFilter = filter ?: return false
        val hasInstallAction =
            safeFilter.hasAction(Intent.ACTION_VIEW) ||
                safeFilter.hasAction(ACTION_INSTALL_PACKAGE)
        if (!hasInstallAction) return false
        // A filter with zero declared data types returns false, even if it has a matching action.
        return (0 until safeFilter.countDataTypes()).any { safeFilter.getDataType(it) == APK_MIME_TYPE }
    }
}
