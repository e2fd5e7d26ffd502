package com.elrino.luckytool.ui.compose.pages

/**
 * Returns null for every index; one shared stateless instance serves every caller.
 */
private object ThemeScreenNoKey : (Int) -> Nothing? {
    override fun invoke(p1: Int): Nothing? = null
}
