/*
 * Captures a set of screen state holders at construction. When invoked, it forwards all nine of
 * them unchanged to darkModeContentReload in one suspending call, and invoke reads none of them
 * itself.
 */
package com.elrino.luckytool.ui.compose.special

import android.content.Context
import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.data.DarkModeInfo
import com.elrino.luckytool.utils.PackageUtils

internal class DarkModeContentLoadOnRefresh(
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
    suspend operator fun invoke() {
        // The arguments are positional, and two pairs share a type (loading and isReverse,
        // allAppInfos and filterAppInfos), so swapping either pair still compiles but passes the
        // wrong holder.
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
