package com.elrino.luckytool.ui.compose.components

import androidx.compose.runtime.Composable

class PrefCardEntries {
    val entries = mutableListOf<PrefCardEntry>()

    // Entries without an explicit key are keyed by their position
    fun add(key: Any?, visible: Boolean, content: @Composable () -> Unit) {
        // For example, a third entry added without a key gets 2. Hidden entries count toward this.
        entries += PrefCardEntry(
            key ?: entries.size,
            visible,
            content,
        )
    }
}
