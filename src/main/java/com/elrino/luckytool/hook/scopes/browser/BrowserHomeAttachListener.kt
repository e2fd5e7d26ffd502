/*
 * Ties a global-layout listener to a view's attachment. Attaching registers it through
 * BrowserHomeReplacement and posts refresh. Detaching unregisters it and clears the shared
 * observer slot.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

internal class BrowserHomeAttachListener(
    private val observed: Ref.ObjectRef<ViewTreeObserver?>,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener,
    private val refresh: () -> Unit,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        BrowserHomeReplacement.registerLayoutListener(observed, listener, view)
        view.post { refresh() }
    }

    override fun onViewDetachedFromWindow(view: View) {
        // A dead ViewTreeObserver throws when a listener is removed, so only a live one is
        // touched.
        observed.element?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(listener)
        observed.element = null
    }
}
