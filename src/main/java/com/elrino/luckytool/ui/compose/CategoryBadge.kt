package com.elrino.luckytool.ui.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon paired with a color; data class gives value-based equality and copy.
 */
data class CategoryBadge(
    val icon: ImageVector,
    val color: Color
)
