/*
 * Compares fully qualified view class names from the browser's user-center screens and an account
 * SDK against fixed names. It also tests whether a text label is a reward label.
 */
package com.elrino.luckytool.hook.scopes.browser

internal object BrowserMineRules {

    fun isProfile(className: String): Boolean {
        return className == "com.heytap.browser.usercenter.my.MyProfileView"
    }

    fun isBookshelf(className: String): Boolean {
        return className ==
            "com.heytap.browser.usercenter.my.bookshelf.MyBookshelfHistoryCard"
    }

    fun isAccountInfo(className: String): Boolean {
        return className == ACCOUNT_INFO_BASE ||
            className == "com.platform.sdk.center.widget.CustomSignInAccountInfoView"
    }

    fun isAccountCard(className: String): Boolean {
        return className == "com.platform.sdk.center.sdk.mvvm.view.ui.CustomSignInVipCard"
    }

    fun isCashLabel(text: String?, localizedReward: String?): Boolean {
        // The text is trimmed first. It matches either the fixed label or, when that text is not
        // blank, the trimmed localized reward text. Blank text never matches.
        val label = text?.trim().orEmpty()
        return label.isNotEmpty() &&
            (label == "领现金" || localizedReward?.isNotBlank() == true && label == localizedReward.trim())
    }

    const val ACCOUNT_INFO_BASE =
        "com.platform.sdk.center.widget.HeyTapAccountInfoView"

}
