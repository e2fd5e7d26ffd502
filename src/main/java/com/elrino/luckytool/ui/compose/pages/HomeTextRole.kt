/*
 * Names four text roles as plain constants with no attached behavior.
 */
package com.elrino.luckytool.ui.compose.pages

internal enum class HomeTextRole { Status, Title, Body, Caption }
