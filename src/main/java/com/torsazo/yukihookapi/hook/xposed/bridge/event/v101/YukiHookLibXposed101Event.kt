package com.torsazo.yukihookapi.hook.xposed.bridge.event.v101

import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller
import com.torsazo.yukihookapi.hook.xposed.bridge.event.YukiHookLibXposedEvent
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModuleInterface

/**
 * Register a callback for Xposed 101 module loaded event.
 *
 * @param callback The callback invoked when the module has been loaded into the process.
 */
fun YukiHookLibXposedEvent.onModuleLoaded(
    callback: (XposedInterface, XposedModuleInterface.ModuleLoadedParam) -> Unit
) {
  // This check comes before the duplicate test, so its failure is reported even when the slot is
  // already filled.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  // error() throws IllegalStateException. The first registered callback is kept and never
  // replaced.
  if (moduleLoaded != null) error("onModuleLoaded is already registered.")
  moduleLoaded = callback
}

/**
 * Register a callback for Xposed 101 package loaded event.
 *
 * @param callback The callback invoked when an application package is loaded.
 */
fun YukiHookLibXposedEvent.onPackageLoaded(
    callback: (XposedInterface, XposedModuleInterface.PackageLoadedParam) -> Unit
) {
  // Same order as onModuleLoaded: scope check first, then reject a second registration.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  if (packageLoaded != null) error("onPackageLoaded is already registered.")
  packageLoaded = callback
}

/**
 * Register a callback for Xposed 101 package ready event.
 *
 * @param callback The callback invoked when an application package is ready.
 */
fun YukiHookLibXposedEvent.onPackageReady(
    callback: (XposedInterface, XposedModuleInterface.PackageReadyParam) -> Unit
) {
  // Same order: scope check, duplicate rejection, then assignment.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  if (packageReady != null) error("onPackageReady is already registered.")
  packageReady = callback
}

/**
 * Register a callback for Xposed 101 system server starting event.
 *
 * @param callback The callback invoked when the Android system server is starting.
 */
fun YukiHookLibXposedEvent.onSystemServerStarting(
    callback: (XposedInterface, XposedModuleInterface.SystemServerStartingParam) -> Unit
) {
  // A duplicate throws before assignment, so the earlier callback stays in place.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  if (systemServerStarting != null) error("onSystemServerStarting is already registered.")
  systemServerStarting = callback
}
