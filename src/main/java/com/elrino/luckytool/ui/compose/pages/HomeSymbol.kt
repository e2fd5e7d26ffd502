/*
 * Names twelve fixed symbol keys as plain constants with no data.
 */
package com.elrino.luckytool.ui.compose.pages

internal enum class HomeSymbol { Active, Inactive, Phone, System, Version, Hardware, Info, Support, Update, Forward, Expand, Collapse }
