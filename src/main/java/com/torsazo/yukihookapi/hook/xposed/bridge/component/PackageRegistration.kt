/*
 * Tracks which package entry ids have been seen and, when retention applies, keeps each entry's
 * PackageContext so it can be encoded into reload state. After a reload, onRestoreState decodes
 * each saved entry and replays it through callback. record deduplicates by id and skips zygote
 * entries.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.component

import android.content.pm.ApplicationInfo
import com.torsazo.yukihookapi.hook.param.context.PackageContext
import com.torsazo.yukihookapi.hook.xposed.bridge.event.ModuleEventDispatcher
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleReloadable
import com.torsazo.yukihookapi.hook.xposed.bridge.type.HookEntryType

/**
 * Records loaded package entries and keeps them for a module reload.
 */
internal class PackageRegistration(private val callback: PackageContext.() -> Unit) : ModuleReloadable {

    companion object {

        const val RELOAD_ID = "packages"
    }

    /**
     * A fresh dispatcher is used until onAttach replaces it; record reads isManaged from whichever
     * one is current at call time.
     */
    private var events = ModuleEventDispatcher()
    private val loadedEntries = linkedSetOf<String>()
    private val reloadPackages = linkedMapOf<String, PackageContext>()

    override fun onAttach(events: ModuleEventDispatcher) {
        this.events = events
    }

    /**
     * The lock on loadedEntries also guards reloadPackages; entries are encoded in the order their
     * ids were first retained.
     */
    override fun onSaveState(recovery: Boolean): Array<Array<Any?>> =
        synchronized(loadedEntries) { reloadPackages.values.map { PackageContext.encode(it) }.toTypedArray() }

    override fun onRestoreState(appInfo: ApplicationInfo?, state: Any?) {
        // Any state that is not an array fails with an IllegalStateException before any callback
        // runs.
        val values = state as? Array<*> ?: error("Missing package reload state.")
        values.forEach { PackageContext.decode(it).callback() }
    }

    fun record(context: PackageContext, retain: Boolean = events.isManaged): Boolean {
        // Zygote contexts are neither tracked nor retained, yet they report true as if newly
        // added.
        if (context.type == HookEntryType.ZYGOTE) return true
        return synchronized(loadedEntries) {
            val added = loadedEntries.add(context.id)
            // getOrPut keeps the first context stored for an id, so a later context with the same
            // id does not replace it.
            if (retain) reloadPackages.getOrPut(context.id) { context }
            // This is true only the first time an id is recorded, whether or not the context was
            // retained.
            added
        }
    }
}
