/*
 * Lists the two picker modes a caller can choose between.
 */
package com.elrino.luckytool.ui.compose.components

enum class PickerMode {
    Sv, Argb
}
