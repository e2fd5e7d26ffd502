/*
 * Holds a composable that draws a right-pointing arrow icon. It is built once in a private val and
 * exposed through a getter, so every read returns the same lambda instance.
 */
package com.elrino.luckytool.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object FunctionListSingletons {

    private val arrowIcon: @Composable () -> Unit =
        @Composable {
            // A null description leaves the arrow unannounced by screen readers.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null
            )
        }

    /**
     * Shared instance of [arrowIcon]
     */
    val functionListArrowIcon: @Composable () -> Unit
        get() = arrowIcon
}
