package com.torsazo.yukihookapi.hook.xposed.bridge.event

import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModuleInterface

/**
 * The top-level event container for [YukiHookXposedModule].
 *
 * This object allows you to register LibXposed framework callbacks such as
 * [onModuleLoaded], [onPackageLoaded], [onPackageReady], [onSystemServerStarting],
 * [onHotReloading] and [onHotReloaded].
 *
 * - Registering the same callback repeatedly is not allowed.
 * - Callback registration is handled by [registerFrameworkEvents].
 */
object YukiHookLibXposedEvent {
  /**
   * Each slot holds at most one callback, and null means it is not registered. Because this is an
   * object, the slots are shared by every caller in the same class loader.
   */
  internal var moduleLoaded: ((XposedInterface, XposedModuleInterface.ModuleLoadedParam) -> Unit)? =
      null

  internal var packageLoaded: ((XposedInterface, XposedModuleInterface.PackageLoadedParam) -> Unit)? =
      null

  internal var packageReady: ((XposedInterface, XposedModuleInterface.PackageReadyParam) -> Unit)? =
      null

  internal var systemServerStarting:
      ((XposedInterface, XposedModuleInterface.SystemServerStartingParam) -> Unit)? =
      null

  /**
   * This is the only slot whose callback returns a value (Boolean). Its registration still follows
   * the same single-assignment rule.
   */
  internal var hotReloading:
      ((XposedInterface, XposedModuleInterface.HotReloadingParam) -> Boolean)? =
      null

  internal var hotReloaded:
      ((XposedInterface, XposedModuleInterface.HotReloadedParam) -> Unit)? =
      null
}
