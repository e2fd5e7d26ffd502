package com.elrino.luckytool.ui.compose.components.material

/**
 * Keeps the collapse fraction and content offset together as one value.
 */
private data class HeaderScrollPosition(val collapsedFraction: Float, val contentOffset: Float)
