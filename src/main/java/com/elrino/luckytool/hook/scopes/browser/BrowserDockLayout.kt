/*
 * Makes a horizontal button row fill its dock and split the width evenly among its visible
 * children, by widening dock and row to match their parent and giving each visible button zero
 * width, weight 1 and no side margins.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

internal object BrowserDockLayout {

    fun expand(dock: View, buttons: LinearLayout) {
        if (buttons.orientation != LinearLayout.HORIZONTAL) return
        val active =
            (0 until buttons.childCount).map(buttons::getChildAt).filter {
                it.visibility != View.GONE
            }
        if (active.isEmpty()) return
        // Bail out unless every visible button uses LinearLayout params
        val params = active.map { it.layoutParams as? LinearLayout.LayoutParams ?: return }

        dock.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        buttons.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // With three visible buttons the sum is 3, so each weight of 1 gets a third of the row;
        // GONE children are left out and take no share.
        buttons.weightSum = active.size.toFloat()

        params.forEach {
            it.width = 0
            it.weight = 1f
            it.leftMargin = 0
            it.rightMargin = 0
            it.marginStart = 0
            it.marginEnd = 0
        }
    }
}
