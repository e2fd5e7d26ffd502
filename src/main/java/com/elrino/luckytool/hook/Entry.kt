/*
 * Acts as the Xposed module entry: it extends the LibXposed102 entry base, selects the AUTO
 * hot-reload policy, and returns a new MainHook as the hook module.
 */
package com.elrino.luckytool.hook

import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.runtime.bridge.session.ModuleReloadPolicy
import com.torsazo.yukihookapi.runtime.libxposed.entry.LibXposed102Entry

class Entry : LibXposed102Entry() {

    override val hotReload: ModuleReloadPolicy = ModuleReloadPolicy.AUTO

    override fun createHookEntry(): YukiHookXposedModule = MainHook()
}
