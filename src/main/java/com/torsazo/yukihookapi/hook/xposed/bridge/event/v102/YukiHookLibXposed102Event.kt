package com.torsazo.yukihookapi.hook.xposed.bridge.event.v102

import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller
import com.torsazo.yukihookapi.hook.xposed.bridge.event.YukiHookLibXposedEvent
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModuleInterface

/**
 * Register a callback for Xposed 102 hot reloading event.
 *
 * @param callback The callback invoked before a hot reload begins.
 */
fun YukiHookLibXposedEvent.onHotReloading(
    callback: (XposedInterface, XposedModuleInterface.HotReloadingParam) -> Boolean
) {
  // Scope check first, then duplicate rejection. The Boolean-returning callback is stored as
  // given.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  if (hotReloading != null) error("onHotReloading is already registered.")
  hotReloading = callback
}

/**
 * Register a callback for Xposed 102 hot reloaded event.
 *
 * @param callback The callback invoked after a hot reload completes.
 */
fun YukiHookLibXposedEvent.onHotReloaded(
    callback: (XposedInterface, XposedModuleInterface.HotReloadedParam) -> Unit
) {
  // As with onHotReloading, a second registration throws and leaves the first callback in place.
  YukiHookModuleCaller.checkFrameworkEventsRegistration()
  if (hotReloaded != null) error("onHotReloaded is already registered.")
  hotReloaded = callback
}
