/*
 * A suspend entry point that passes the page's whole state to reload and adds no logic of its own.
 * Each holder is the caller's own MutableState instance, so anything reload assigns through it
 * reaches the caller directly. It can only be called from a coroutine.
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
suspend fun hideAppIntentReloadOnQuery(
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
    // Arguments are matched by position. loading, showSystemApps and isReverse share a type, and
    // so do both pairs of lists, so swapping two of them still compiles but mixes up the states.
    reload(
        loading, query, context, intentFilter, packageUtils,
        pm, showSystemApps, sortMode, isReverse,
        allResolveInfoMap, allIntentInfos, allEnabledInfos, allAppInfos, filterAppInfos
    )
}
