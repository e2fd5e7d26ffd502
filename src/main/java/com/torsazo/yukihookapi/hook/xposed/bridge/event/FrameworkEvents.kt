package com.torsazo.yukihookapi.hook.xposed.bridge.event

import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller

/**
 * Register LibXposed event callbacks for the current module.
 *
 * This method is the module-level entry point for framework event registration.
 * You can call multiple event registration methods inside [block], such as:
 *
 * ```kotlin
 * override fun onHooking() {
 *     registerFrameworkEvents {
 *         onModuleLoaded { xposed, param ->
 *             // Handle module load callback
 *         }
 *         onPackageLoaded { xposed, param ->
 *             // Handle package load callback
 *         }
 *     }
 * }
 * ```
 *
 * - Duplicate callback registration will throw an exception.
 */
fun YukiHookXposedModule.registerFrameworkEvents(block: YukiHookLibXposedEvent.() -> Unit) {
  // The block is passed into callRegisterFrameworkEvents rather than run here. So registration
  // happens only inside that call for this module, with the shared event object as receiver.
  YukiHookModuleCaller.callRegisterFrameworkEvents(this) { block(YukiHookLibXposedEvent) }
}
