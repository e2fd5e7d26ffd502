package com.elrino.luckytool.utils

/**
 * 需要补做的隐藏 / 取消隐藏条目。
 */
data class HiddenSync(
    val toHide: List<HiddenApp>,
    val toUnhide: List<HiddenApp>,
)
