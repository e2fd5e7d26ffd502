package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

internal object BrowserHomeReplacement {

    /**
     * Registers [listener] on [view]'s current tree observer and keeps that observer in [observed],
     * so a detach can take it off again. An observer left over from an earlier attach loses the
     * listener first; the same live observer is not registered twice.
     */
    fun registerLayoutListener(
        observed: Ref.ObjectRef<ViewTreeObserver?>,
        listener: ViewTreeObserver.OnGlobalLayoutListener,
        view: View,
    ) {
        val current = view.viewTreeObserver
        if (observed.element === current && current.isAlive) return
        observed.element?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(listener)
        current.addOnGlobalLayoutListener(listener)
        observed.element = current
    }
}
