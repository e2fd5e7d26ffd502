package com.elrino.luckytool.ui.compose.components

import androidx.compose.runtime.Composable

class PrefEntry(
    val slot: Int,
    val itemKey: String,
    val indexKey: String?,
    val indexTitle: String?,
    val indexSummary: String?,
    val pageTarget: String?,
    val groupable: Boolean,
    val bare: Boolean,
    val groupBreak: Boolean = false,
    val animate: Boolean,
    val render: @Composable (slot: Int) -> Unit,
    /** The item is at least as tall as the list viewport. */
    val fillHeight: Boolean = false
) {
    /**
     * Start as index 0 of a single segment; both are vars, reassigned after construction.
     */
    var segIndex = 0
    var segCount = 1
}
