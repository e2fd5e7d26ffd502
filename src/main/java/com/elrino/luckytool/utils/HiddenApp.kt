package com.elrino.luckytool.utils

/** 一个待处理的隐藏条目（某用户下的一个包）。 */
data class HiddenApp(val packageName: String, val userId: Int)
