package com.elrino.luckytool.ui.compose

import android.content.Context
import com.elrino.luckytool.ui.compose.components.PrefIndexItem
import com.elrino.luckytool.ui.compose.scopes.ScopePageRegistry
import com.elrino.luckytool.utils.AppIconCache
import com.elrino.luckytool.utils.LogUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide snapshot of the function-page tree + global search corpus.
 *
 * All scope pages are indexed here, off the main thread, and the result is published through
 * [snapshot]. Builds are coalesced by [building]: triggers that arrive while a build is in
 * flight are dropped instead of queued.
 */
object FunctionPageData {
    /** Title and index of one visible scope page. */
    private class IndexedPage(val title: String, val index: List<PrefIndexItem>)

    private val _snapshot = MutableStateFlow<FunctionPageSnapshot?>(null)
    val snapshot: StateFlow<FunctionPageSnapshot?> = _snapshot.asStateFlow()

    /**
     * SupervisorJob keeps one failed build from cancelling the scope, so later refreshes can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val building = AtomicBoolean(false)

    fun preload(context: Context, iconSizePx: Int) {
        /**
         * The application context is what reaches the long-lived coroutine, so an Activity passed
         * in is never held by a build.
         */
        refresh(context.applicationContext, iconSizePx)
    }

    fun revalidate(context: Context, iconSizePx: Int) {
        refresh(context.applicationContext, iconSizePx)
    }

    /**
     * A false→true flip kicks a fresh build; the flag drops anything that arrives while one is in
     * flight, so a burst collapses onto the current build.
     */
    private fun refresh(context: Context, iconSizePx: Int) {
        if (!building.compareAndSet(false, true)) return
        scope.launch {
            try {
                val snap = buildSnapshot(context)
                if (_snapshot.value != snap) _snapshot.value = snap
                // Warm per-row icons on the main thread after publishing.
                withContext(Dispatchers.Main.immediate) {
                    warmIcons(context, snap.rows, iconSizePx)
                }
            } catch (t: Throwable) {
                // On failure the previous snapshot stays published and no icons are warmed.
                LogUtils.e("FunctionPageData", "build", t.toString(), true)
            } finally {
                // Cleared in finally so that a failed build cannot block every later refresh.
                building.set(false)
            }
        }
    }

    // Runs synchronously on the caller's thread.
    internal fun buildSnapshot(context: Context): FunctionPageSnapshot {
        val specs = ScopePageRegistry.all()
        val indexed = specs.mapNotNull { spec ->
            try {
                if (spec.isVisible(context) && ScopePageRegistry.isScopeAppPresent(context, spec)) {
                    spec.pageKey to IndexedPage(
                        pageTitle(context, spec),
                        ScopePageRegistry.buildIndex(context, spec)
                    )
                } else null
            } catch (t: Throwable) {
                LogUtils.e("FunctionPageData", "index ${spec.pageKey}", t.toString(), true)
                null
            }
        }.toMap()

        // Rows follow treeOrder. Keys missing from the registry or not indexed are skipped.
        val rows = ScopePageRegistry.treeOrder.mapNotNull { key ->
            val spec = ScopePageRegistry.get(key) ?: return@mapNotNull null
            val page = indexed[key] ?: return@mapNotNull null
            // 树形列表只展示有实在内容的根节点; 自绘页 index 为空但正常
            if (page.index.isEmpty() && !spec.selfRendered) return@mapNotNull null
            TreeRow(
                pageKey = key,
                title = page.title,
                summary = rowSummary(page.index),
                packName = rowIconPackName(key, spec)
            )
        }

        // Search covers every indexed page in registry order, including pages absent from
        // treeOrder.
        val searchEntries = specs.flatMap { spec ->
            val page = indexed[spec.pageKey] ?: return@flatMap emptyList()
            page.index.map { SearchEntry(spec.pageKey, page.title, it) }
        }

        return FunctionPageSnapshot(rows = rows, searchEntries = searchEntries)
    }

    private fun warmIcons(context: Context, rows: List<TreeRow>, iconSizePx: Int) {
        // Null or empty package names are skipped. The returned state is discarded, so the call is
        // made only for its effect on AppIconCache.
        rows.forEach { it.packName?.takeIf { p -> p.isNotEmpty() }?.let { p -> AppIconCache.state(context, p, iconSizePx) } }
    }
}
