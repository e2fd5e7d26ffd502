package com.elrino.luckytool.ui.compose.components

/**
 * Content of a [GateDialog].
 *
 * - `neutralLabel == null`: single [android.R.string.ok] button on the end.
 * - `neutralLabel != null`: two buttons, the neutral action on the start, OK on the end.
 */
data class GateDialogSpec(
    val title: String? = null,
    val message: String,
    val neutralLabel: String? = null,
)
