package com.elrino.luckytool.ui.compose.components

import com.elrino.luckytool.data.AppInfo

internal class MaterialAppPickerType(
    private val items: List<AppInfo>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException instead of returning null.
     */
    override fun invoke(index: Int): Any? {
        // Items share no content type; the lookup only validates the index.
        items[index]
        return null
    }
}
