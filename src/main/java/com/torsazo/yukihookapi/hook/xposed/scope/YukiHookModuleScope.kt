package com.torsazo.yukihookapi.hook.xposed.scope

import com.torsazo.yukihookapi.YukiHook
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import com.torsazo.yukihookapi.runtime.YukiHookBridge
import com.torsazo.yukihookapi.runtime.bridge.ModuleScopeBridge

/**
 * The extension API for modifying the module's scope.
 */
class YukiHookModuleScope private constructor() {

    /**
     * Whether runtime scope changes are supported.
     * @return [Boolean]
     */
    val isAvailable get() = runCatching { checkApi(); current.isAvailable }.getOrDefault(false)

    /**
     * The current requested package names.
     * @return [List] of [String]
     */
    val packages get() = checkApi().let { current.packages }

    /**
     * Request permission to add packages to the module scope.
     * @param packages package names to request.
     * @param callback request result callback.
     */
    fun request(vararg packages: String, callback: (granted: Boolean, message: String?, packages: List<String>) -> Unit) =
        request(packages.toList(), callback)

    /**
     * Request permission to add packages to the module scope.
     * @param packages package names to request.
     * @param callback request result callback.
     */
    fun request(packages: Collection<String>, callback: (granted: Boolean, message: String?, packages: List<String>) -> Unit) {
        checkApi()
        current.request(packages, object : ModuleScopeBridge.RequestCallback {
            override fun onApproved(packages: List<String>) {
                callback(true, null, packages)
            }

            override fun onFailed(message: String) {
                // On failure the callback always gets an empty list, not the requested packages.
                callback(false, message, emptyList())
            }
        })
    }

    /**
     * Remove packages from the module scope.
     * @param packages package names to remove.
     */
    fun remove(vararg packages: String) = remove(packages.toList())

    /**
     * Remove packages from the module scope.
     * @param packages package names to remove.
     */
    fun remove(packages: Collection<String>) {
        checkApi()
        current.remove(packages)
    }

    /**
     * This is evaluated on every access. The public methods run checkApi before reaching it.
     */
    private val current get() = YukiHookBridge.moduleScope

    private fun checkApi() {
        // A standalone API throws IllegalArgumentException, while the other two checks throw
        // IllegalStateException. isAvailable turns any of them into false.
        require(!YukiHook.isStandalone) { "YukiHookModuleScope is not available in the standalone hook API." }
        check(!isHostEnvironment) { "YukiHookModuleScope is only available in a module process." }
        check(YukiHookBridge.isModuleActive) { "Activate the module in the hook framework to use YukiHookModuleScope." }
    }

    companion object {

        /**
         * This value is read once, when the companion is initialized, so later changes in
         * XposedModuleRuntime are not seen here.
         */
        private val isHostEnvironment = XposedModuleRuntime.isHostEnvironment

        /**
         * The constructor is private, so get() always returns this single shared instance.
         */
        private val instance = YukiHookModuleScope()

        /**
         * Get [YukiHookModuleScope] instance.
         * @return [YukiHookModuleScope]
         */
        fun get() = instance
    }
}
