package com.elrino.luckytool.ui.compose.special

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.collection.ArrayMap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.material3.rememberSliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.R
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.data.DarkModeInfo
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PackageUtils
import com.elrino.luckytool.utils.PrefState
import kotlin.math.roundToInt

/** The highest dark mode type the per-app slider offers; 0 is "none". */
private const val DARK_MODE_MAX_TYPE = 3

/**
 * Dark mode page body: the installed user apps, each with its forced-dark switch and, while on,
 * its type slider. Sets [DarkModePage.refresh] and the page's action handler while composed.
 */
@Composable
internal fun LazyItemScope.DarkModeContent() {
    val context = LocalContext.current
    val packageUtils = remember(context) { PackageUtils(context.packageManager) }
    val loading = remember { mutableStateOf(true) }
    val query = remember { mutableStateOf("") }
    val sortMode = remember { mutableIntStateOf(0) }
    val isReverse = remember { mutableStateOf(false) }
    val allEnabledInfos = remember { mutableStateOf(ArrayMap<String, DarkModeInfo>()) }
    val allAppInfos = remember { mutableStateOf(ArrayList<AppInfo>()) }
    val filterAppInfos = remember { mutableStateOf(ArrayList<AppInfo>()) }

    DisposableEffect(context) {
        val onRefresh = DarkModeContentLoadOnRefresh(
            loading, query, context, packageUtils, sortMode, isReverse, allEnabledInfos, allAppInfos, filterAppInfos
        )
        DarkModePage.refresh = { onRefresh() }
        DarkModePage.spec.actionHandler = { key -> if (key == DarkModePage.ACTION_OPEN) openDarkModeSettings(context) }
        onDispose {
            DarkModePage.refresh = null
            DarkModePage.spec.actionHandler = null
        }
    }
    LaunchedEffect(Unit) {
        DarkModeContentLoadOnStart(
            loading, query, context, packageUtils, sortMode, isReverse, allEnabledInfos, allAppInfos, filterAppInfos
        )()
    }
    // Search and sort work on the loaded apps; the first run comes before the load and finds none.
    LaunchedEffect(query.value, sortMode.intValue, isReverse.value) {
        filterAppInfos.value = filterApps(allAppInfos.value, query.value, sortMode.intValue, isReverse.value)
    }

    val miuix = LocalUiMode.current == UiMode.Miuix
    AppListFrame(
        query = query,
        loading = loading.value,
        isEmpty = filterAppInfos.value.isEmpty(),
        sortMode = sortMode,
        isReverse = isReverse,
        modifier = Modifier.fillParentMaxSize(),
    ) {
        val items = filterAppInfos.value
        val key: (Int, AppInfo) -> Any = { _, info -> info.packageName }
        if (miuix) {
            items(
                count = items.size,
                key = DarkModeMiuixListKey(key, items),
                contentType = DarkModeMiuixListContentType(items),
            ) { index -> DarkModeMiuixListItemContent(items, filterAppInfos, context, allEnabledInfos)(this, index) }
        } else {
            items(
                count = items.size,
                key = DarkModeMaterialListKey(key, items),
                contentType = DarkModeMaterialListContentType(items),
            ) { index -> DarkModeMaterialListItemContent(items, filterAppInfos, context, allEnabledInfos)(this, index) }
        }
    }
}

/** One Miuix row of the dark mode list. */
@Composable
internal fun DarkModeMiuixItemContent(
    item: AppInfo,
    context: Context,
    allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
) {
    DarkModeMiuixAppRow(item, context, allEnabledInfos)()
}

/** One Material row of the dark mode list. */
@Composable
internal fun DarkModeMaterialItemContent(
    item: AppInfo,
    context: Context,
    allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
) {
    DarkModeMaterialAppRow(item, context, allEnabledInfos)()
}

/**
 * An app with its forced-dark switch; while [checked], a slider sets its type, reported through
 * [onValueChange] when the finger lifts.
 */
@Composable
internal fun DarkModeAppRow(
    info: AppInfo,
    checked: Boolean,
    curType: Int,
    onCheckedChange: (Boolean) -> Unit,
    onValueChange: (Int) -> Unit,
) {
    Column {
        AppToggleRow(info, checked, onCheckedChange)
        if (checked) {
            val onTypeChange by rememberUpdatedState(onValueChange)
            // The initial value is used only when the state is first created; the sync below
            // copies later type changes into it.
            val sliderState = rememberSliderState(curType.toFloat(), DARK_MODE_MAX_TYPE - 1, 0f..DARK_MODE_MAX_TYPE.toFloat())
            LaunchedEffect(curType) { DarkModeAppRowSliderSync(sliderState, curType)() }
            AppListText(
                if (curType == 0) stringResource(R.string.cur_type_none) else curType.toString(),
                Modifier.padding(horizontal = 16.dp),
            )
            Slider(
                state = sliderState,
                onValueChange = { sliderState.value = it },
                modifier = Modifier.padding(horizontal = 16.dp),
                onValueChangeFinished = { onTypeChange(sliderState.value.roundToInt()) },
            )
        }
    }
}

/** Opens the system's dark theme settings. */
private fun openDarkModeSettings(context: Context) {
    try {
        context.startActivity(Intent(Settings.ACTION_DARK_THEME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
    }
}

/**
 * Loads the installed user apps and the kept dark mode settings, then fills [filterAppInfos] with
 * the apps matching [query] in the order of [sortMode] / [isReverse].
 */
suspend fun darkModeContentReload(
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    context: Context,
    packageUtils: PackageUtils,
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
    allAppInfos: MutableState<ArrayList<AppInfo>>,
    filterAppInfos: MutableState<ArrayList<AppInfo>>,
) {
    loading.value = true
    val apps = loadUserApps(packageUtils)
    allEnabledInfos.value = readDarkModeInfos(context)
    allAppInfos.value = apps
    filterAppInfos.value = filterApps(apps, query.value, sortMode.intValue, isReverse.value)
    loading.value = false
}

/**
 * Turns forced dark mode on or off for [packageName] and keeps it. An app turned on again gets
 * back the type it had.
 */
fun darkModeContentSetEnabled(
    allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
    context: Context,
    packageName: String,
    enabled: Boolean,
) {
    val map = ArrayMap<String, DarkModeInfo>(allEnabledInfos.value)
    if (enabled) {
        map[packageName] = DarkModeInfo(packageName, readDarkModeTypes(context)[packageName] ?: 0)
    } else {
        map.remove(packageName)
    }
    allEnabledInfos.value = map
    darkModePrefs(context).set(DarkModePage.ENABLE_KEY, map.keys.toSet())
}

/** Sets and keeps the dark mode type of [packageName]. */
fun darkModeContentSetType(
    allEnabledInfos: MutableState<ArrayMap<String, DarkModeInfo>>,
    context: Context,
    packageName: String,
    type: Int,
) {
    val types = readDarkModeTypes(context)
    types[packageName] = type
    darkModePrefs(context).set(DarkModePage.SUPPORT_KEY, types.map { (pkg, t) -> "$pkg:$t" }.toSet())
    allEnabledInfos.value[packageName]?.let {
        allEnabledInfos.value = ArrayMap<String, DarkModeInfo>(allEnabledInfos.value).apply { put(packageName, it.copy(curType = type)) }
    }
}

private fun darkModePrefs(context: Context) = PrefState.of(context, DarkModePage.spec.prefsName)

/**
 * The kept apps with forced dark mode on: their package names under [DarkModePage.ENABLE_KEY],
 * their types under [DarkModePage.SUPPORT_KEY] as "package:type" (types outlive turning an app
 * off).
 */
private fun readDarkModeInfos(context: Context): ArrayMap<String, DarkModeInfo> {
    val types = readDarkModeTypes(context)
    val map = ArrayMap<String, DarkModeInfo>()
    darkModePrefs(context).stringSetFlow(DarkModePage.ENABLE_KEY).value.forEach {
        map[it] = DarkModeInfo(it, types[it] ?: 0)
    }
    return map
}

private fun readDarkModeTypes(context: Context): HashMap<String, Int> {
    val types = HashMap<String, Int>()
    darkModePrefs(context).stringSetFlow(DarkModePage.SUPPORT_KEY).value.forEach { entry ->
        val type = entry.substringAfterLast(':').toIntOrNull() ?: return@forEach
        types[entry.substringBeforeLast(':')] = type
    }
    return types
}
