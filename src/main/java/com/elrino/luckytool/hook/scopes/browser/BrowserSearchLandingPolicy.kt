/*
 * Picks which suggestion cards to remove from the browser's search landing page so that only
 * history remains. It acts only when every card is owned by PART and exactly one history card sits
 * at key 4. In that case it returns the keys of all other cards except the incognito card at key
 * 8. Otherwise it returns null.
 */
package com.elrino.luckytool.hook.scopes.browser

object BrowserSearchLandingPolicy {

    const val PREF = "reborn_browser_search_history_only"

    const val ROOT = "com.heytap.browser.search.suggest.view.SearchMainScrollView"
    const val HEADER = "com.heytap.browser.search.suggest.view.SearchScrollHeadView"
    const val PART = "com.heytap.browser.search.suggest.local.part.impl.SearchInputPart"
    const val HISTORY_ITEM =
        "com.heytap.browser.search.suggest.card.item.g"
    const val INCOGNITO_ITEM =
        "com.heytap.browser.search.suggest.card.item.h"
    const val INCOGNITO_VIEW = "com.heytap.browser.search.suggest.view.IncognitoView"
    const val INCOGNITO_HEAD = "com.heytap.browser.search.suggest.view.IncognitoViewHead"

    data class Card(
        val key: Int,
        val className: String,
        val ownerClass: String,
    )

    /**
     * Returns null for an empty list, for any card from another owner, or for zero or several
     * history cards. For example, keys [1, 4, 8, 9] with history at 4 and incognito at 8 give [1,
     * 9].
     */
    fun removableKeys(cards: List<Card>): List<Int>? {
        if (cards.isEmpty()) return null
        if (cards.any { it.ownerClass != PART }) return null

        val historyCount = cards.count {
            it.key == 4 && it.className == HISTORY_ITEM
        }
        if (historyCount != 1) return null

        return cards
            .filterNot {
                (it.key == 4 && it.className == HISTORY_ITEM) ||
                        (it.key == 8 && it.className == INCOGNITO_ITEM)
            }
            .map(Card::key)
    }
}
