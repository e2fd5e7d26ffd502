/*
 * Returns true only when both flags are set and the page class is exactly the multi-search page; a
 * null class gives false.
 */
package com.elrino.luckytool.hook.scopes.browser

object BrowserSearchHomeRoute {

    fun shouldPreserve(pageClass: String?, active: Boolean, explicitHome: Boolean): Boolean =
        active && explicitHome && pageClass == "com.heytap.browser.ai.page.multi.MultiSearchPage"
}
