/*
 * Hides parts of a browser's profile screen by walking its view tree. Bookshelf views are hidden
 * and not descended into. Account-info views inside a profile have two sign-in fields read by
 * reflection from a named base class. Those that are TextViews are hidden when BrowserMineRules
 * judges their text a cash label, compared against the browser's "receive_reward" string. All
 * class-name matching is delegated to BrowserMineRules.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object BrowserProfileViews {

    /**
     * The sequence starts with the view itself, so a profile view counts as being in a profile.
     */
    fun isInProfile(view: View): Boolean =
        view.ancestors().any { BrowserMineRules.isProfile(it.javaClass.name) }

    fun cleanAccountInfo(info: View) {
        // Both checks are repeated here because this public entry point can be called on any view,
        // not only from cleanProfile.
        if (!BrowserMineRules.isAccountInfo(info.javaClass.name) || !isInProfile(info)) return

        // Walks up from the concrete class because getDeclaredField only sees fields declared on
        // that exact class. If no ancestor has the base name, nothing is hidden.
        val platformRoot = generateSequence<Class<*>>(info.javaClass) { it.superclass }.firstOrNull {
            it.name == BrowserMineRules.ACCOUNT_INFO_BASE
        } ?: return

        // Null when the resource id is 0 or the lookup throws. isCashLabel then gets null as the
        // reward text.
        val label = runCatching {
            val id =
                info.resources.getIdentifier("receive_reward", "string", "com.heytap.browser")
            if (id == 0) null else info.resources.getString(id)
        }.getOrNull()

        // Missing fields and non-View values are dropped. distinct keeps a view from being handled
        // twice if both fields hold it.
        val buttons = listOf("mImageBtnSignIn", "mBtnSignIn").mapNotNull { fieldName ->
            runCatching {
                platformRoot.getDeclaredField(fieldName).apply { isAccessible = true }[info] as? View
            }.getOrNull()
        }.distinct()
        hideCashButtons(info, buttons, label)
    }

    internal fun hideCashButtons(info: View, candidates: List<View>, reward: String?) {
        // Candidates that are not TextViews are ignored.
        candidates.filterIsInstance<TextView>().forEach { text ->
            if (!text.ancestors().any { it === info }) return@forEach
            if (BrowserMineRules.isCashLabel(text.text?.toString(), reward) &&
                text.visibility != View.GONE
            ) {
                text.visibility = View.GONE
            }
        }
    }

    fun cleanProfile(profile: View) {
        if (!BrowserMineRules.isProfile(profile.javaClass.name)) return
        // Depth-first walk. Account-info views are cleaned and then still descended into.
        fun visit(view: View, depth: Int) {
            // Bounds the recursion into the view tree
            if (depth > 35) return
            if (BrowserMineRules.isBookshelf(view.javaClass.name)) {
                if (view.visibility != View.GONE) view.visibility = View.GONE
                return
            }
            if (BrowserMineRules.isAccountInfo(view.javaClass.name)) cleanAccountInfo(view)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    visit(view.getChildAt(i), depth + 1)
                }
            }
        }
        visit(profile, 0)
    }

    /**
     * Stops at the first parent that is not a View, such as the root's non-View parent or null.
     */
    private fun View.ancestors(): Sequence<View> =
        generateSequence(this) { it.parent as? View }
}
