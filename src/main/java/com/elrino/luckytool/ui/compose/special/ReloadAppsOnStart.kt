package com.elrino.luckytool.ui.compose.special

import android.content.Context
import android.util.ArraySet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.utils.PackageUtils

/**
 * Forwards every argument unchanged and in the same order to reloadApps. reloadAppsOnRefresh does the
 * same, so both entry points reload identically.
 */
suspend fun reloadAppsOnStart(
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    context: Context,
    packageUtils: PackageUtils,
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    allEnabledInfos: MutableState<ArraySet<String>>,
    allAppInfos: MutableState<ArrayList<AppInfo>>,
    filterAppInfos: MutableState<ArrayList<AppInfo>>
) {
    reloadApps(
        loading, query, context, packageUtils, sortMode, isReverse,
        allEnabledInfos, allAppInfos, filterAppInfos
    )
}
