package com.torsazo.yukihookapi.runtime.libxposed.adapter

import com.torsazo.yukihookapi.runtime.bridge.hooker.ClassicHookerBridge
import java.lang.reflect.Member

/** Delivers one entry-callback invocation through classic lifecycle hook parameters. */
internal class ClassicInvocationAdapter private constructor(

    /** Original member invoked by the entry callback. */
    override val member: Member,

    /** Receiver object, or null for static members. */
    override val instance: Any?,

    /** Effective argument array passed to classic lifecycle callbacks. */
    override val args: Array<Any?>,

    /** Deliver classic hooker exceptions without replacing framework control exceptions. */
    private val onFailure: (Throwable) -> Unit
) : ClassicHookerBridge.Param {

    /** Current method result exposed and potentially replaced by classic hookers. */
    private var currentResult: Any? = null

    /** Current method throwable exposed and potentially replaced by classic hookers. */
    private var currentThrowable: Throwable? = null

    /** Whether lifecycle code explicitly selected the final invocation outcome. */
    private var returnEarly = false

    /** Replace the method result and skip the original method. */
    override var result: Any?
        get() = currentResult
        set(value) {
            // Result and throwable are kept mutually exclusive. Setting either one, even to null,
            // marks the outcome as chosen, and the original call is then skipped.
            currentResult = value
            currentThrowable = null
            returnEarly = true
        }

    /** Replace the method throwable and skip the original method. */
    override var throwable: Throwable?
        get() = currentThrowable
        set(value) {
            currentThrowable = value
            currentResult = null
            returnEarly = true
        }

    /** Invoke classic callbacks around the supplied original invocation. */
    fun intercept(
        hooker: ClassicHookerBridge,
        proceed: (Array<Any?>) -> Any?
    ): Any? {
        // A failing beforeHooked drops any outcome it had set, so the original method still runs.
        runCatching { hooker.beforeHooked(this) }.onFailure {
            onFailure(it)
            currentResult = null
            currentThrowable = null
            returnEarly = false
        }
        if (!returnEarly) {
            try {
                // Receives the same args array, which beforeHooked may have modified in place.
                currentResult = proceed(args)
            } catch (throwable: Throwable) {
                // The original method's exception is kept rather than thrown, so afterHooked can
                // inspect or replace it.
                currentThrowable = throwable
            }
        }
        // This snapshot lets a failing afterHooked fall back to the outcome from beforeHooked or
        // the original call.
        val beforeResult = currentResult
        val beforeThrowable = currentThrowable
        runCatching { hooker.afterHooked(this) }.onFailure {
            onFailure(it)
            currentResult = beforeResult
            currentThrowable = beforeThrowable
        }
        // A throwable takes precedence. The result is returned only when no throwable remains.
        currentThrowable?.let { throw it }
        return currentResult
    }

    companion object {

        /** Create a classic invocation adapter from one entry-callback invocation. */
        fun from(
            member: Member,
            instance: Any?,
            args: Array<Any?>,
            onFailure: (Throwable) -> Unit
        ) = ClassicInvocationAdapter(member, instance, args, onFailure)
    }
}
