package com.elrino.luckytool.ui.theme

import androidx.compose.ui.unit.dp

/** 卡片与列表的圆角、间距。 */
object DesignTokens {
    /** 最外层卡片圆角。 */
    val cardRadius = 16.dp

    /** 分组内条目圆角。 */
    val itemInnerRadius = 4.dp

    /** 分组内条目间距。 */
    val itemGap = 2.dp

    /** 分组间距。 */
    val groupGap = 12.dp

    /** 卡片左右边距。 */
    val cardHorizontalInset = 12.dp
}
