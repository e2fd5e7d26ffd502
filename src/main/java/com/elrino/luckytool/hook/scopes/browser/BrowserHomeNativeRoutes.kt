/*
 * Holds a pair of browser method names for one known build and checks by reflection that a tab
 * class declares both as void instance methods with the expected parameters. select picks the pair
 * from the version name, the version code and a fragment method name. It returns null for any
 * other build, so callers must handle an unsupported version.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.lang.reflect.Modifier

internal data class BrowserHomeNativeRoutes(val returnHome: String, val pageChanged: String) {
    fun matches(tab: Class<*>, page: Class<*>): Boolean =
        tab.isInstanceVoid(returnHome, Boolean::class.javaPrimitiveType!!) &&
            tab.isInstanceVoid(pageChanged, page, page)

    /**
     * Any lookup failure, such as a missing method or a wrong signature, yields false instead of
     * throwing.
     */
    private fun Class<*>.isInstanceVoid(name: String, vararg parameters: Class<*>): Boolean = runCatching {
        val method = getDeclaredMethod(name, *parameters)
        method.returnType == Void.TYPE && !Modifier.isStatic(method.modifiers)
    }.getOrDefault(false)

    companion object {
        // Obfuscated method names are only known for these browser builds.
        fun select(
            versionName: String?,
            versionCode: Long,
            fragmentCreate: String,
        ): BrowserHomeNativeRoutes? = when {
            versionName == "40.10.21.9.6" && versionCode == 10_21_09_06L && fragmentCreate == "xh" ->
                BrowserHomeNativeRoutes("g1", "g0")
            versionName == "40.10.25.2" && versionCode == 10_25_02_00L && fragmentCreate == "yh" ->
                BrowserHomeNativeRoutes("h1", "h0")
            else -> null
        }
    }
}
