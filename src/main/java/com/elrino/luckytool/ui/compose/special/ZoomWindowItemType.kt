package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.data.AppInfo

/**
 * Returns null for every in-range index, so all rows share one type.
 */
internal class ZoomWindowItemType(
    private val items: List<AppInfo>
) : (Int) -> Any? {
    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
