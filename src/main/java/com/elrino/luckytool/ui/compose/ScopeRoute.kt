package com.elrino.luckytool.ui.compose

import kotlinx.serialization.Serializable

/**
 * 可序列化的导航路由，用于跨页面传参（pageKey / title 等）。
 */
@Serializable
data class ScopeRoute(
    val pageKey: String,
    val title: String = "",
    /** Optional key used to save and restore the scroll position. */
    val scrollKey: String = "",
    /** Saved scroll position, -1 if none. */
    val scrollPosition: Int = -1,
) : AppRoute
