/*
 * Bundles five Compose colors into one immutable value that compares by content.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.ui.graphics.Color

internal data class HomeColors(
    val card: Color,
    val foreground: Color,
    val secondary: Color,
    val accent: Color,
    val error: Color,
)
