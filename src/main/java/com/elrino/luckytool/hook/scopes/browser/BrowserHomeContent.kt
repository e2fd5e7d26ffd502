/*
 * Swaps a root's visible children for a replacement view and back again. A weak map remembers
 * which children it hid, so recovery restores only those.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewGroup
import java.util.WeakHashMap

internal class BrowserHomeContent {

    private val hidden = WeakHashMap<View, Boolean>()

    /** Either restores the original children ([recovery]) or hides them behind [replacement]. */
    fun show(root: ViewGroup, replacement: View, recovery: Boolean) {
        if (recovery) {
            replacement.visibility = View.GONE
            hidden.keys.toList().forEach { child ->
                if (child.parent === root && child.visibility == View.INVISIBLE) {
                    child.visibility = View.VISIBLE
                }
            }
            hidden.clear()
            return
        }

        replacement.visibility = View.VISIBLE
        for (index in 0 until root.childCount) {
            val child = root.getChildAt(index)
            if (child !== replacement && child.visibility == View.VISIBLE) {
                hidden[child] = true
                child.visibility = View.INVISIBLE
            }
        }
        // bringToFront moves the replacement to the last index, so it draws above its hidden
        // siblings.
        if (root.childCount > 0 && root.getChildAt(root.childCount - 1) !== replacement) {
            replacement.bringToFront()
        }
    }
}
