/*
 * Wraps reload in a suspend call with an identical parameter list and forwards everything in one
 * step. The holders are shared references, and the body discards whatever reload returns, so any
 * effect of reload reaches the caller only through these holders.
 */
package com.elrino.luckytool.ui.compose.special

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.ArraySet

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.data.AppIntentInfo
import com.elrino.luckytool.enums.IntentType
import com.elrino.luckytool.utils.PackageUtils

import java.util.ArrayList

/** Reloads the app intent list with the current page state. */
suspend fun hideAppIntentReloadOnFilter(
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    context: Context,
    intentFilter: MutableState<ArraySet<IntentType>>,
    packageUtils: PackageUtils,
    pm: PackageManager,
    showSystemApps: MutableState<Boolean>,
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    allResolveInfoMap: MutableState<ArrayMap<AppIntentInfo, ResolveInfo>>,
    allIntentInfos: MutableState<ArrayList<AppIntentInfo>>,
    allEnabledInfos: MutableState<ArrayList<AppIntentInfo>>,
    allAppInfos: MutableState<ArrayList<AppInfo>>,
    filterAppInfos: MutableState<ArrayList<AppInfo>>
) {
    // Arguments are forwarded by position, so allAppInfos and filterAppInfos, both
    // ArrayList<AppInfo> holders, and the three Boolean holders must stay in reload's order; a
    // mix-up still compiles without any error.
    reload(
        loading, query, context, intentFilter, packageUtils,
        pm, showSystemApps, sortMode, isReverse,
        allResolveInfoMap, allIntentInfos, allEnabledInfos, allAppInfos, filterAppInfos
    )
}
