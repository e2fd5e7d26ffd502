/*
 * Pairs a PrefIndexItem with the key and title of the page that holds it.
 */
package com.elrino.luckytool.ui.compose

import com.elrino.luckytool.ui.compose.components.PrefIndexItem

data class SearchEntry(val pageKey: String, val pageTitle: String, val item: PrefIndexItem)
