package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.data.AppInfo

class AppNameComparator : Comparator<AppInfo> {
    /**
     * compareValues puts a null name first and otherwise uses the names' natural order.
     */
    override fun compare(o: AppInfo, o1: AppInfo): Int {
        return compareValues(o.name, o1.name)
    }
}
