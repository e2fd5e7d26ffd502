/*
 * Holds one row's page key, title and optional summary; packName is null unless given.
 */
package com.elrino.luckytool.ui.compose

data class TreeRow(val pageKey: String, val title: String, val summary: String?, val packName: String? = null)
