/*
 * Links a params object to a pending Request, then records which page became root of a home once
 * the request's tab and home match the caller's. Both lists hold weak references and prune entries
 * whose referents are gone, so no entry keeps its objects alive.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.lang.ref.WeakReference

internal class BrowserHomeBoundary {

    private val requests = mutableListOf<Pair<WeakReference<Any>, Request>>()
    private val roots = mutableListOf<Pair<WeakReference<Any>, WeakReference<Any>>>()

    fun track(params: Any, request: Request) {
        // Drops collected keys and any earlier request for the same params, leaving at most one
        // request per params.
        requests.removeAll { it.first.get() == null || it.first.get() === params }
        requests += WeakReference(params) to request
    }

    fun request(params: Any): Request? {
        requests.removeAll { it.first.get() == null }
        return requests.firstOrNull { it.first.get() === params }?.second
    }

    fun capture(request: Request, tab: Any, home: Any, page: Any, pageIndex: Int): Boolean {
        if (
            request.tab.get() !== tab ||
            request.home.get() !== home ||
            page === home ||
            pageIndex != 1
        ) {
            return false
        }
        // Also replaces any earlier root recorded for this home, so each home maps to a single
        // page.
        roots.removeAll { it.first.get() == null || it.second.get() == null || it.first.get() === home }
        roots += WeakReference(home) to WeakReference(page)
        return true
    }

    fun isRoot(home: Any, page: Any, pageIndex: Int, active: Boolean): Boolean {
        return active &&
            pageIndex == 1 &&
            roots.any { it.first.get() === home && it.second.get() === page }
    }

    class Request(
        tab: Any,
        home: Any,
        val ticket: Long,
    ) {
        val tab = WeakReference(tab)
        val home = WeakReference(home)
    }
}
