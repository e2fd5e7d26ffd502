// Fake of the market app's home tab presenter, for the market hook tests (the app is absent here).
package com.heytap.cdo.client.cards.page.main.home.tab

class HomeSubTabPresenter(selectedTab: Int) {
    /** The tab strip: its selected position. */
    @JvmField val `ࢨ` = Positions(selectedTab)
    @JvmField var `ࢯ` = -1
    @JvmField var `ࢳ` = -1
    /** The view pager. */
    @JvmField val `ࢪ` = Pager()
    var tabs: List<*>? = null
    /** The home position the app's own method sees while it installs the tabs. */
    var homeWhileInstalling = -1

    fun `ޚ`(tabs: List<*>, pages: List<*>) {
        this.tabs = tabs
        homeWhileInstalling = `ࢳ`
    }

    fun onPageSelected(position: Int) = Unit
}

class Positions(private val position: Int) {
    fun getSelectedTabPosition() = position
}

class Pager {
    private var item = 0
    fun setCurrentItem(item: Int, smooth: Boolean) {
        this.item = item
    }
    fun getCurrentItem() = item
}

class Tab(private val title: String) {
    fun getTitle() = title
}
