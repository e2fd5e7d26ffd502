package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.data.AppInfo

class DarkModeMiuixListContentType(private val items: List<AppInfo>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only looked up; every item shares the same content type
        items[index]
        // A null content type lets every row reuse any other row's composition.
        return null
    }
}
