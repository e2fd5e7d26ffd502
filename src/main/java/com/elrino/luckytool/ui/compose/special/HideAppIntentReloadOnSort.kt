/*
 * Delegates at once to reload and passes every argument through unchanged, so this suspend
 * function keeps no state and does no work itself. The MutableState and MutableIntState holders it
 * forwards are the same objects the caller owns, so any value reload writes shows up on the
 * caller's side. It can only be invoked from a coroutine.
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
suspend fun hideAppIntentReloadOnSort(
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
    // The order must follow reload's parameters exactly, because a swap between same-typed pairs
    // such as allIntentInfos and allEnabledInfos would not be caught.
    reload(
        loading, query, context, intentFilter, packageUtils,
        pm, showSystemApps, sortMode, isReverse,
        allResolveInfoMap, allIntentInfos, allEnabledInfos, allAppInfos, filterAppInfos
    )
}
