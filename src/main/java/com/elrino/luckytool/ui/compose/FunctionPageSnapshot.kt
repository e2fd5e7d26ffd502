package com.elrino.luckytool.ui.compose

/**
 * The product of one full index pass over every scope page: the rows the navigation tree lists,
 * and the flat corpus the global-search sheet matches against. Immutable value.
 */
data class FunctionPageSnapshot(
    val rows: List<TreeRow>,
    val searchEntries: List<SearchEntry>
)
