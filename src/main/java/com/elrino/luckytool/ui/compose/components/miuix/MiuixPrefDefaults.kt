package com.elrino.luckytool.ui.compose.components.miuix

import com.elrino.luckytool.ui.theme.DesignTokens

/** MIUIX 偏好卡片圆角 / 间距中心化。 */
object MiuixPrefDefaults {
    /** 最外层卡片圆角。 */
    val OuterRadius = DesignTokens.cardRadius

    /** 分组内条目圆角。 */
    val InnerRadius = DesignTokens.itemInnerRadius

    /** 分组内条目间距。 */
    val ItemGap = DesignTokens.itemGap

    /** 分组间距。 */
    val GroupGap = DesignTokens.groupGap

    /** 卡片左右边距。 */
    val CardHorizontalInset = DesignTokens.cardHorizontalInset
}
