/*
 * Tracks per fragment whether a home load was opened in the current generation, and whether the
 * user left home and came back. invalidate and rearm bump the generation, so tickets taken earlier
 * stop matching in openOnce, ownsDispatch and failedDispatch. recovery marks that the original
 * content should be shown again.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.util.WeakHashMap

internal class BrowserHomeRouteGate {

    /**
     * Weak keys let a fragment's state disappear once the fragment itself is collected.
     */
    private val states = WeakHashMap<Any, State>()

    private fun state(fragment: Any): State = states.getOrPut(fragment) { State() }

    fun ticket(fragment: Any): Long = state(fragment).generation

    fun invalidate(fragment: Any) {
        val state = state(fragment)
        state.generation += 1
        // An opened load that never left home is flagged for recovery once its generation goes
        // stale.
        if (state.opened && !state.leftHome) state.recovery = true
    }

    fun rearm(fragment: Any) {
        val state = state(fragment)
        state.generation += 1
        state.opened = false
        state.openedAt = -1L
        state.leftHome = false
        state.recovery = false
    }

    fun requestHome(fragment: Any) {
        val state = state(fragment)
        // Example: a load opened at generation 2 while the generation is now 3 has a mismatched
        // openedAt. The state is therefore reset, and the generation becomes 4.
        if (
            !state.opened ||
            state.openedAt != state.generation ||
            state.leftHome ||
            state.recovery
        ) rearm(fragment)
    }

    fun leftHome(fragment: Any) {
        states[fragment]?.takeIf { it.opened }?.leftHome = true
    }

    fun returnedHome(fragment: Any) {
        states[fragment]
            ?.takeIf { it.opened && it.leftHome }
            ?.recovery = true
    }

    fun showRecovery(fragment: Any): Boolean = states[fragment]?.recovery == true

    fun failedDispatch(fragment: Any, ticket: Long): Boolean {
        val state = state(fragment)
        if (state.generation != ticket) return false
        state.opened = true
        state.openedAt = ticket
        state.recovery = true
        return true
    }

    fun ownsDispatch(fragment: Any, ticket: Long): Boolean =
        states[fragment]?.let {
            it.generation == ticket && it.openedAt == ticket && it.opened && !it.leftHome
        } == true

    fun needsRecovery(fragment: Any, ticket: Long): Boolean =
        ownsDispatch(fragment, ticket) && states[fragment]?.recovery != true

    fun recoverUndispatched(fragment: Any, ticket: Long): Boolean {
        if (!needsRecovery(fragment, ticket)) return false
        state(fragment).recovery = true
        return true
    }

    fun openOnce(fragment: Any, load: () -> Boolean): Boolean =
        openOnce(fragment, ticket(fragment), load)

    fun openOnce(fragment: Any, ticket: Long, load: () -> Boolean): Boolean {
        val state = state(fragment)
        // A second call in the same generation returns false, so load runs at most once per
        // ticket.
        if (state.generation != ticket || state.opened) return false
        state.opened = true
        state.openedAt = ticket
        return try {
            // A failed load frees the slot only if no invalidation happened in the meantime. An
            // exception does the same and is then rethrown.
            load().also { loaded ->
                if (!loaded && state.generation == ticket) state.opened = false
            }
        } catch (error: Exception) {
            if (state.generation == ticket) state.opened = false
            throw error
        }
    }

    private class State(
        var generation: Long = 0L,
        var opened: Boolean = false,
        var leftHome: Boolean = false,
        var recovery: Boolean = false,
        var openedAt: Long = -1L,
    )
}
