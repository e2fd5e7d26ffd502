/*
 * Wraps a HookRegistrationBridge so that each deoptimize, hook and replace call runs inside
 * events.use, reports any failure to the dispatcher and then rethrows it. Hooks registered without
 * an id get one built from a thread-local scope name and a counter kept per scope and target;
 * withEntry sets that scope for the length of a block.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.component

import com.torsazo.yukihookapi.hook.xposed.bridge.event.ModuleEventDispatcher
import com.torsazo.yukihookapi.runtime.bridge.HookRegistrationBridge
import com.torsazo.yukihookapi.runtime.bridge.hooker.HookPoint
import com.torsazo.yukihookapi.runtime.bridge.hooker.HookerBridge
import java.lang.reflect.Member

/**
 * Creates stable module-owned hook ids inside the active YukiHookAPI runtime boundary.
 */
internal class HookRegistration(
    private val base: HookRegistrationBridge,
    private val events: ModuleEventDispatcher,
) : HookRegistrationBridge {

    /**
     * Holds the current scope for each thread; it is null outside withEntry, which makes
     * resolveNextId fall back to "dynamic".
     */
    private val scope = ThreadLocal<String>()
    /**
     * Counts the ids already issued for each scope and target; it is shared across threads, so it
     * is only read or written under synchronized.
     */
    private val indexes = linkedMapOf<Key, Int>()

    override val defaultPriority
        get() = base.defaultPriority

    override val lowestPriority
        get() = base.lowestPriority

    override val highestPriority
        get() = base.highestPriority

    override fun deoptimize(member: Member): Boolean =
        events.use { runCatching { base.deoptimize(member) }.getOrElse { events.reportFailure(it); throw it } }

    /**
     * An explicit id passes through unchanged and only a null id triggers generation; the counter
     * advances before base.hook runs, so a hook that fails still uses up its index.
     */
    override fun hook(target: HookPoint, priority: Int, hooker: HookerBridge, id: String?): HookerBridge =
        events.use { runCatching { base.hook(target, priority, hooker, id ?: resolveNextId(target)) }.getOrElse { events.reportFailure(it); throw it } }

    override fun replace(handle: HookerBridge, replacement: HookerBridge): HookerBridge =
        events.use { runCatching { base.replace(handle, replacement) }.getOrElse { events.reportFailure(it); throw it } }

    /** Names all natural package-entry ids created while [block] runs. */
    fun <T> withEntry(entryId: String, block: () -> T): T {
        val previous = scope.get()
        scope.set("package:$entryId")
        try {
            return block()
        } finally {
            // Restores the outer scope so nested withEntry calls return to the enclosing name, and
            // removes the value when there was none before.
            if (previous == null) scope.remove() else scope.set(previous)
        }
    }

    private fun resolveNextId(target: HookPoint): String {
        val value = scope.get() ?: "dynamic"
        val index = synchronized(indexes) {
            val key = Key(value, target)
            (indexes[key] ?: 0).also { indexes[key] = it + 1 }
        }
        // The length prefix keeps ids apart even when scope names contain colons; entry "a" gives
        // scope "package:a" (9 chars), so the first id for a target is "YukiHook:9:package:a:0"
        // and the next on the same target ends in ":1".
        return "YukiHook:${value.length}:$value:$index"
    }

    /**
     * Value equality lets the same scope and target share one counter, which relies on HookPoint's
     * own equality.
     */
    private data class Key(val scope: String, val target: HookPoint)
}
