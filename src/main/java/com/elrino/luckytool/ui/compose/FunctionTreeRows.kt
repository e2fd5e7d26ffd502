/*
 * Builds the navigation tree's rows in tree order, keeping only registered pages that are visible,
 * whose scope app is present, and that have index items or render themselves.
 */
package com.elrino.luckytool.ui.compose

import android.content.Context
import com.elrino.luckytool.ui.compose.scopes.ScopePageRegistry

// 一次性数据采集，不做响应式
internal suspend fun collectFunctionRows(context: Context): List<FunctionRow> {
    return ScopePageRegistry.treeOrder.mapNotNull { key ->
        val spec = ScopePageRegistry.get(key) ?: return@mapNotNull null
        if (!spec.isVisible(context)) return@mapNotNull null
        if (!ScopePageRegistry.isScopeAppPresent(context, spec)) return@mapNotNull null
        // The index is used only to test emptiness and build the summary, and is not kept.
        val items = ScopePageRegistry.buildIndex(context, spec)
        // 自绘页 index 为空但页面正常, 不得当空页剔除
        if (items.isEmpty() && !spec.selfRendered) return@mapNotNull null
        // Title, summary and icon pack name come from the same helpers the snapshot's tree rows
        // use.
        FunctionRow(key, pageTitle(context, spec), rowSummary(items), rowIconPackName(key, spec))
    }
}
