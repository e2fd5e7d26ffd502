package com.elrino.luckytool.ui.compose.special

/**
 * Content-type provider for one list; an out-of-range index still throws.
 */
class MemcMaterialActivityItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items share no content type; the item is only read
    override fun invoke(index: Int): Any? = items[index].let { null }
}
