package com.elrino.luckytool.ui.compose

// Render target — page key plus an optional title.
data class FunctionRequest(val pageKey: String, val title: String?)
