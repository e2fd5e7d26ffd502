/*
 * Floating bottom bar styles, each tied to a string value.
 */
package com.elrino.luckytool.ui.shell

enum class FloatingBottomBarStyle(val value: String) {
    Miuix("miuix"),
    IosLike("ios_like"),
}
