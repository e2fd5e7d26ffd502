package com.elrino.luckytool.ui.compose.components

internal class MaterialChoiceItemContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    // The item is read, but no content type is reported.
    override fun invoke(index: Int): Any? {
        // Indexing still throws when index falls outside items.
        items[index]
        return null
    }
}
