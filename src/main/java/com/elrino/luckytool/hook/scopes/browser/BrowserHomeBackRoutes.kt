/*
 * Stores four method names for one browser build and checks them by reflection: select returns a
 * name set only when version name, version code and a fragment method name all fit one of two
 * known builds, and matches confirms each name is declared with the expected parameters and return
 * type. A null from select or false from matches means the names do not fit the given classes.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.lang.reflect.Modifier

internal data class BrowserHomeBackRoutes(
    val permissionLoad: String,
    val dispatchLoad: String,
    val showPage: String,
    val backwardPage: String,
) {
    // Verifies that the expected method signatures exist on the given classes
    fun matches(
        tab: Class<*>,
        page: Class<*>,
        params: Class<*>,
        controller: Class<*>,
    ): Boolean {
        val boolean = java.lang.Boolean.TYPE
        val int = Integer.TYPE
        val void = Void.TYPE
        // Checks short-circuit in order, so the first missing or mismatched method ends them;
        // dispatchLoad and backwardPage must also be final, and the controller names E and B are
        // the same for every build.
        return method(tab, permissionLoad, void, arrayOf(params, boolean)) &&
            method(tab, dispatchLoad, void, arrayOf(params, boolean), true) &&
            method(tab, showPage, void, arrayOf(page, boolean)) &&
            method(
                tab,
                backwardPage,
                boolean,
                arrayOf(boolean, boolean),
                true,
            ) && method(controller, "E", int, emptyArray()) &&
            method(controller, "B", int, arrayOf(page))
    }

    companion object {
        // Method names for the supported browser builds, or null if the build is unknown
        fun select(
            versionName: String?,
            versionCode: Long,
            fragmentCreate: String,
        ): BrowserHomeBackRoutes? =
            when {
                // All three values must agree, so the same version name with a different code
                // returns null.
                versionName == "40.10.21.9.6" &&
                    versionCode == 10210906L &&
                    fragmentCreate == "xh" ->
                    BrowserHomeBackRoutes("x9", "P", "C8", "M")
                versionName == "40.10.25.2" &&
                    versionCode == 10250200L &&
                    fragmentCreate == "yh" ->
                    BrowserHomeBackRoutes("s9", "Q", "A8", "N")
                else -> null
            }
    }

    /**
     * getDeclaredMethod looks only at methods declared on owner itself, not inherited ones;
     * NoSuchMethodException or any other failure becomes false. Static methods never match, and
     * finality is checked only when requireFinal is set.
     */
    private fun method(
        owner: Class<*>,
        name: String,
        result: Class<*>,
        parameters: Array<Class<*>>,
        requireFinal: Boolean = false,
    ): Boolean =
        runCatching {
            val method = owner.getDeclaredMethod(name, *parameters)
            method.returnType == result &&
                !Modifier.isStatic(method.modifiers) &&
                (!requireFinal || Modifier.isFinal(method.modifiers))
        }.getOrDefault(false)
}
