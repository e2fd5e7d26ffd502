/*
 * Finds the search page's root scroll view, its header and its history card by resource id in the
 * browser package. It checks their class names and direct parent links before using them. It then
 * hides every sibling except the header, the history card and the incognito views. The Layout
 * returned by resolve is handed to clean, which checks the parent links again before hiding
 * anything.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewGroup
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchLandingPolicy.HEADER
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchLandingPolicy.INCOGNITO_HEAD
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchLandingPolicy.INCOGNITO_VIEW
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchLandingPolicy.ROOT

object BrowserSearchLandingViews {

    data class Layout(
        val root: ViewGroup,
        val header: ViewGroup,
        val history: View,
    )

    fun resolve(root: View): Layout? {
        /**
         * The match is on the exact class name, so a subclass of the root view is rejected.
         */
        if (root.javaClass.name != ROOT || root !is ViewGroup) return null

        val headerId = root.resolveId("ll_header")
        val historyId = root.resolveId("card_history")
        val contentId = root.resolveId("browser_search_main_layout")
        /**
         * getIdentifier returns 0 when a name is missing from the browser's resources, so any
         * missing id stops resolution.
         */
        if (headerId == 0 || historyId == 0 || contentId == 0) return null

        val header = root.findViewById<View>(headerId) as? ViewGroup ?: return null
        val history = root.findViewById<View>(historyId) ?: return null
        val content = root.findViewById<View>(contentId) ?: return null
        /**
         * The header and content must be direct children of root, and history a direct child of
         * header. Content is only checked here and is not kept.
         */
        if (
            header.javaClass.name != HEADER ||
            header.parent !== root ||
            history.parent !== header ||
            content.parent !== root
        ) {
            return null
        }

        return Layout(root, header, history)
    }

    fun clean(layout: Layout): Boolean {
        val (root, header, history) = layout
        // Returns false without hiding anything if the header or history no longer sits under the
        // expected parent.
        if (header.parent !== root || history.parent !== header) return false

        // Only direct children are visited. Views that are already GONE are skipped, so their
        // visibility is never set again.
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (
                child !== header &&
                child.javaClass.name != INCOGNITO_VIEW &&
                child.visibility != View.GONE
            ) {
                child.visibility = View.GONE
            }
        }
        // Applies the same rule one level down, keeping only the history card and any incognito
        // head.
        for (i in 0 until header.childCount) {
            val child = header.getChildAt(i)
            if (
                child !== history &&
                child.javaClass.name != INCOGNITO_HEAD &&
                child.visibility != View.GONE
            ) {
                child.visibility = View.GONE
            }
        }
        return true
    }

    /**
     * Ids are looked up in the com.heytap.browser package through this view's resources.
     */
    private fun View.resolveId(name: String): Int =
        resources.getIdentifier(name, "id", "com.heytap.browser")
}
