/*
 * Keeps the latest Token bound to each target, held weakly so entries do not keep targets alive. A
 * later bind replaces the earlier token, so work started under an older token can be detected and
 * discarded.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.util.WeakHashMap

class BrowserSearchIconBindings<T : Any> {
    private val entries = WeakHashMap<T, Token>()

    fun bind(target: T, origin: String?, label: String, key: String): Token =
        Token(origin, label, key).also { entries[target] = it }

    fun remove(target: T) {
        entries.remove(target)
    }

    /**
     * Identity comparison, so a newer token with equal fields still makes the older one stale.
     */
    fun current(target: T, token: Token): Boolean = entries[target] === token

    /**
     * A null engineKey always fails, since a token key is non-null.
     */
    fun mayApply(target: T, token: Token, attached: Boolean, engineKey: String?): Boolean =
        attached && current(target, token) && token.key == engineKey

    class Token(val origin: String?, val label: String, val key: String)
}
