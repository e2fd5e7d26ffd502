package com.torsazo.yukihookapi.hook.xposed.bridge.event

import com.torsazo.yukihookapi.runtime.bridge.session.ModuleSessionBridge

/**
 * Dispatches module-side events for a managed [ModuleSessionBridge], or directly for a detached instance.
 *
 * @param session The optional managed session owner.
 * @param onFailure The handler invoked when callback-side session operations fail.
 */
internal class ModuleEventDispatcher(
    private val session: ModuleSessionBridge? = null,
    private val onFailure: (Throwable) -> Unit = {}
) {

  /** Whether this dispatcher keeps a reference to a managed module session. */
  val isManaged: Boolean
    get() = session != null

  /**
   * Run [block] while the managed session is marked as entered.
   *
   * @param block The block to run.
   * @return The block result.
   */
  fun <T> use(block: () -> T): T {
    // Read once into a local so the session that is entered is the same one that is left.
    val current = session
    if (current == null) return block()
    // A retiring session makes check() throw IllegalStateException, and the block never runs.
    check(current.enter()) { "This module session is retiring." }
    try {
      return block()
    } finally {
      // Reached only after a successful enter(), so each leave() matches exactly one enter().
      current.leave()
    }
  }

  /**
   * Dispatch a module event without allowing session lifecycle failures to cross the callback.
   *
   * @param block The event dispatch block.
   */
  fun dispatch(block: () -> Unit) {
    val current = session
    // Unlike use(), a retiring session skips the event silently instead of throwing into the
    // framework callback.
    if (current != null && !current.enter()) return
    try {
      block()
    } finally {
      // A null session skips leave(), and so does a failed enter(), which has already returned.
      current?.leave()
    }
  }

  /**
   * Report a callback-side failure to the owner.
   *
   * @param failure The captured failure.
   */
  fun reportFailure(failure: Throwable) = onFailure(failure)
}
