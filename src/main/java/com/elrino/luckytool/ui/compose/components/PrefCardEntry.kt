/*
 * One card row: a key, a visibility flag and its composable content.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.runtime.Composable

data class PrefCardEntry(
    val key: Any?,
    val visible: Boolean,
    val content: @Composable () -> Unit,
)
