package com.elrino.luckytool.ui.compose.components

/** Indicator shown on a row of a choice dialog. */
internal enum class ChoiceIndicator { None, Selected, Checkbox }
