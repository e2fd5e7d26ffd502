/*
 * Captures the same nine state holders as DarkModeContentLoadOnRefresh and, when invoked, forwards
 * them unchanged to darkModeContentReload. Its body is identical, so the two classes differ only
 * by name.
 */
package com.elrino.luckytool.ui.compose.special

import android.content.Context
import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.data.DarkModeInfo
import com.elrino.luckytool.utils.PackageUtils

internal class DarkModeContentLoadOnStart(
    private val loading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val context: Context,
    private val packageUtils: PackageUtils,
    private val sortMode: MutableIntState,
    private val isReverse: MutableState<Boolean>,
    private val allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
    private val allAppInfos: MutableState<ArrayList<AppInfo>>,
    private val filterAppInfos: MutableState<ArrayList<AppInfo>>,
) {
    /**
     * Because it is suspend, it must be called from a coroutine, and each call repeats the forward
     * with the holders given at construction.
     */
    suspend operator fun invoke() {
        darkModeContentReload(
            loading,
            query,
            context,
            packageUtils,
            sortMode,
            isReverse,
            allEnabledInfos,
            allAppInfos,
            filterAppInfos
        )
    }
}
