package com.torsazo.yukihookapi.runtime.libxposed.entry.base

import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller
import com.torsazo.yukihookapi.hook.xposed.bridge.event.YukiHookLibXposedEvent
import com.torsazo.yukihookapi.runtime.libxposed.LibXposedHookApi
import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface

/**
 * The `libxposed-api` base implementation.
 *
 * This class only handles the common entry lifecycle.
 */
abstract class LibXposedBaseEntry : XposedModule() {
    /** Whether the module initialization was triggered. */
    protected var initialized = false

    /** The current hooked-process name used by module callbacks. */
    protected var processName = ""

    /**
     * Whether package callbacks should be delivered even if the module is not initialized.
     *
     * Returns `false` by default.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    protected open val retainPackageContexts: Boolean = false

    /**
     * Create a [YukiHookXposedModule] instance.
     * @return [YukiHookXposedModule] instance.
     */
    @Suppress("DEPRECATION")
    abstract fun createHookEntry(): YukiHookXposedModule

    /** Attach runtime services used by this XposedModule implementation. */
    protected open fun attachRuntime() {
        LibXposedHookApi(this).attach()
    }

    /** Parse the current process name from the module-loaded parameter. */
    protected fun parseProcessName(param: XposedModuleInterface.ModuleLoadedParam) {
        processName = param.processName.substringBefore('\u0000')
    }

    /** Initialization failure callback. */
    protected open fun onInitializationFailed() = Unit

    /**
     * The core module loaded entry point.
     * @param param the core module loaded parameters
     */
    final override fun onModuleLoaded(param: XposedModuleInterface.ModuleLoadedParam) =
        runCatching {
            parseProcessName(param)
            attachRuntime()
            initialized =
                YukiHookModuleCaller.callOnHook(::createHookEntry, moduleApplicationInfo)
            if (initialized) YukiHookLibXposedEvent.moduleLoaded?.invoke(this, param)
        }.also {
            if (it.isFailure || !initialized) {
                initialized = false
                onInitializationFailed()
            }
        }.getOrThrow()

    /**
     * The package loaded event entry point.
     * @param param the package loaded parameters
     */
    final override fun onPackageLoaded(param: XposedModuleInterface.PackageLoadedParam) =
        YukiHookModuleCaller.callDispatchFrameworkEvent {
            if (initialized) YukiHookLibXposedEvent.packageLoaded?.invoke(this, param)
        }

    /**
     * The package loaded entry point.
     * @param param the package loaded parameters
     */
    final override fun onPackageReady(param: XposedModuleInterface.PackageReadyParam) {
        if ((initialized || retainPackageContexts) && param.packageName != FRAMEWORK_PACKAGE_NAME)
            YukiHookModuleCaller.callOnPackageLoaded(
                param.packageName,
                processName,
                param.applicationInfo.processName ?: param.packageName.trim(),
                param.isFirstPackage,
                param.packageName,
                param.classLoader,
                param.applicationInfo,
                initialized
            )
        YukiHookModuleCaller.callDispatchFrameworkEvent {
            if (initialized) YukiHookLibXposedEvent.packageReady?.invoke(this, param)
        }
    }

    /**
     * The system server starting entry point.
     *
     * The `libxposed-api` framework provides the system server class loader, but not an
     * Android [android.content.pm.ApplicationInfo], so the synthetic application-info
     * callback argument is `null`.
     * @param param the system server starting parameters
     */
    final override fun onSystemServerStarting(param: XposedModuleInterface.SystemServerStartingParam) {
        if (initialized || retainPackageContexts)
            YukiHookModuleCaller.callOnSystemServerStarting(
                FRAMEWORK_PACKAGE_NAME,
                processName,
                processName.trim(),
                null,
                param.classLoader,
                initialized
            )
        YukiHookModuleCaller.callDispatchFrameworkEvent {
            if (initialized) YukiHookLibXposedEvent.systemServerStarting?.invoke(this, param)
        }
    }

    private companion object {

        /** The Android framework package name used by libxposed. */
        const val FRAMEWORK_PACKAGE_NAME = "android"
    }
}
