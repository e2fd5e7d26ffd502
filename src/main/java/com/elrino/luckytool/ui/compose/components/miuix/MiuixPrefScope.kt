/*
 * Collects the rows of a preference card: each item call appends a PrefCardEntry, in call order,
 * to a list that only this module reads.
 */
package com.elrino.luckytool.ui.compose.components.miuix

import androidx.compose.runtime.Composable
import com.elrino.luckytool.ui.compose.components.PrefCardEntry

/**
 * Collects the entries added to a preference card.
 */
@MiuixPrefScopeDsl
class MiuixPrefScope internal constructor() {
    internal val entries = mutableListOf<PrefCardEntry>()

    fun item(key: Any? = null, visible: Boolean = true, content: @Composable () -> Unit) {
        // Without an explicit key, the entry's position at the time it is added becomes its key,
        // so unkeyed items get 0, 1, 2 and so on.
        entries.add(PrefCardEntry(key = key ?: entries.size, visible = visible, content = content))
    }
}
