/*
 * Defines the context, PrefState, list scroll state, optional highlighted slot, optional scroll
 * target and actions that page content can use.
 */
package com.elrino.luckytool.ui.compose.scopes

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import com.elrino.luckytool.ui.compose.components.ScrollTarget
import com.elrino.luckytool.utils.PrefState

internal interface ScopeContentScope {
    val context: Context
    val state: PrefState
    val listState: LazyListState
    val highlightedSlot: Int?
    val scrollTarget: ScrollTarget?

    fun sendValue(key: String, value: Any)
    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun refresh()
    /**
     * The title defaults to null, so callers may pass only the target.
     */
    fun navigate(target: String, title: String? = null)
}
