/*
 * Forwards module lifecycle calls from the Xposed entry bridge to XposedModuleRuntime, adding
 * ordering and failure handling only in the two loading paths. callOnHook and callRestoreModule
 * run their steps in a fixed order inside runCatching, log any throwable through YLog, and report
 * success as a Boolean instead of rethrowing. The restore path also carries a handoff state from
 * onBeginRestoreModule into user-state and component restoration. The three package-load methods
 * differ only in the HookEntryType they pass, whether isFirstApplication is fixed, and whether
 * appInfo and dispatch are forwarded.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.caller

import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.torsazo.yukihookapi.hook.log.YLog
import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import com.torsazo.yukihookapi.hook.xposed.bridge.type.HookEntryType
import com.torsazo.yukihookapi.runtime.bridge.HookRegistrationBridge
import com.torsazo.yukihookapi.runtime.bridge.session.ModuleSessionBridge

internal object YukiHookModuleCaller {

    fun checkFrameworkEventsRegistration() =
        XposedModuleRuntime.checkFrameworkEventsRegistration()

    fun callRegisterFrameworkEvents(entry: YukiHookXposedModule, block: () -> Unit) =
        XposedModuleRuntime.registerFrameworkEvents(entry, block)

    fun callOnInit(entry: YukiHookXposedModule) =
        XposedModuleRuntime.createHookEntry(entry) { entry.onInit() }

    /**
     * The packageName and sourceDir defaults are evaluated only when the caller omits them, and
     * before the body runs; with appInfo null and either value omitted, error throws
     * IllegalStateException at the call site, outside runCatching, so that failure is neither
     * logged nor turned into false.
     */
    fun callOnHook(
        createHookEntry: () -> YukiHookXposedModule,
        appInfo: ApplicationInfo? = null,
        packageName: String = appInfo?.packageName ?: error("packageName is required."),
        sourceDir: String = appInfo?.sourceDir ?: error("sourceDir is required."),
    ): Boolean =
        runCatching {
            // The runtime is told a load has started before the entry object is created, so
            // createHookEntry always runs after onStartLoadModule.
            XposedModuleRuntime.onStartLoadModule(packageName, sourceDir, appInfo)
            val entry = createHookEntry()
            // onInit runs before checkHookLoading and onHook; an exception at any step skips the
            // remaining ones and the method returns false.
            callOnInit(entry)
            XposedModuleRuntime.checkHookLoading()
            entry.onHook()
        }.onFailure {
            YLog.innerE("YukiHook failed to initialize the module", it)
        }.isSuccess

    fun callAttachModuleSession(
        session: ModuleSessionBridge,
        registrations: HookRegistrationBridge,
    ): HookRegistrationBridge =
        XposedModuleRuntime.attachModuleSession(session, registrations)

    fun callPrepareReloadModule(extras: Bundle?, saveState: (Any?) -> Boolean): Boolean =
        XposedModuleRuntime.onPrepareReloadModule(extras, saveState)

    fun callPrepareFailedModule(appInfo: ApplicationInfo?, saveState: (Any?) -> Boolean): Boolean =
        XposedModuleRuntime.onPrepareFailedModule(appInfo, saveState)

    fun callDispatchFrameworkEvent(block: () -> Unit) =
        XposedModuleRuntime.dispatchFrameworkEvent(block)

    fun callRestoreModule(
        createHookEntry: () -> YukiHookXposedModule,
        appInfo: ApplicationInfo,
        state: Any?,
        onFailure: (Throwable) -> Unit,
    ): Boolean =
        runCatching {
            XposedModuleRuntime.onStartLoadModule(appInfo.packageName, appInfo.sourceDir, appInfo)
            // The handoff state returned here is used twice: to restore user state after onInit
            // but before onHook, and to restore components after onHook.
            val handoffState = XposedModuleRuntime.onBeginRestoreModule(appInfo, state)
            val entry = createHookEntry()
            callOnInit(entry)
            XposedModuleRuntime.onRestoreUserState(handoffState)
            XposedModuleRuntime.checkHookLoading()
            entry.onHook()
            XposedModuleRuntime.onRestoreComponents(appInfo, handoffState)
        }.onFailure {
            // The caller's onFailure runs before logging; if that lambda throws, its exception
            // escapes callRestoreModule instead of yielding false.
            onFailure(it)
            YLog.innerE("YukiHook failed to restore the module", it)
        }.isSuccess

    fun callFinishRestoreModule(extras: Bundle?) =
        XposedModuleRuntime.onFinishRestoreModule(extras)

    fun callAbortRestoreModule() =
        XposedModuleRuntime.onAbortRestoreModule()

    fun callRetireFailedRestore(): Boolean =
        XposedModuleRuntime.onRetireFailedRestore()

    fun callRecordRestoreFailure(failure: Throwable) =
        XposedModuleRuntime.recordRestoreFailure(failure)

    /**
     * Zygote entries always pass isFirstApplication as false and no appInfo, and leave dispatch to
     * onPackageLoaded's own default.
     */
    fun callOnZygote(
        packageName: String?,
        processName: String?,
        mainProcessName: String?,
        packageNameForMatching: String?,
        loader: ClassLoader?,
    ) = XposedModuleRuntime.onPackageLoaded(
        entryType = HookEntryType.ZYGOTE,
        packageName = packageName,
        processName = processName,
        mainProcessName = mainProcessName,
        isFirstApplication = false,
        packageNameForMatching = packageNameForMatching,
        loader = loader,
    )

    /**
     * The system server is always treated as the first application; dispatch can be turned off by
     * the caller.
     */
    fun callOnSystemServerStarting(
        packageName: String?,
        processName: String?,
        mainProcessName: String?,
        packageNameForMatching: String?,
        loader: ClassLoader?,
        dispatch: Boolean = true,
    ) = XposedModuleRuntime.onPackageLoaded(
        entryType = HookEntryType.SYSTEM_SERVER,
        packageName = packageName,
        processName = processName,
        mainProcessName = mainProcessName,
        isFirstApplication = true,
        packageNameForMatching = packageNameForMatching,
        loader = loader,
        dispatch = dispatch,
    )

    /**
     * This is the only package-load path that forwards appInfo and a caller-chosen
     * isFirstApplication.
     */
    fun callOnPackageLoaded(
        packageName: String?,
        processName: String?,
        mainProcessName: String?,
        isFirstApplication: Boolean,
        packageNameForMatching: String?,
        loader: ClassLoader?,
        appInfo: ApplicationInfo?,
        dispatch: Boolean = true,
    ) = XposedModuleRuntime.onPackageLoaded(
        entryType = HookEntryType.PACKAGE,
        packageName = packageName,
        processName = processName,
        mainProcessName = mainProcessName,
        isFirstApplication = isFirstApplication,
        packageNameForMatching = packageNameForMatching,
        loader = loader,
        appInfo = appInfo,
        dispatch = dispatch,
    )
}
