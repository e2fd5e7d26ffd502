package com.elrino.luckytool.ui.compose.special

import android.content.Context
import android.util.ArraySet
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.ui.compose.scopes.ScopePageSpec
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PackageUtils

/**
 * Zoom window (small window) app list: the user apps allowed in a small window, kept as a set of
 * package names under [SUPPORT_KEY].
 */
object ZoomWindowPage {
    /** The name of R.string.zoom_window_support_list, the page's title. */
    const val SUPPORT_KEY = "zoom_window_support_list"

    /** Set by [ZoomWindowContent] while composed; refresh does nothing while it is null. */
    internal var refresh: (suspend () -> Unit)? = null

    val spec = ScopePageSpec(
        "zoom_window",
        "ModulePrefs",
        "",
        onRefresh = { refresh?.invoke() },
        content = { ZoomWindowContent() },
    )
}

/** Zoom window page body: the user apps, each with its switch. */
@Composable
internal fun LazyItemScope.ZoomWindowContent() {
    val context = LocalContext.current
    val packageUtils = remember(context) { PackageUtils(context.packageManager) }
    val loading = remember { mutableStateOf(true) }
    val query = remember { mutableStateOf("") }
    val sortMode = remember { mutableIntStateOf(0) }
    val isReverse = remember { mutableStateOf(false) }
    val allEnabledInfos = remember { mutableStateOf(ArraySet<String>()) }
    val allAppInfos = remember { mutableStateOf(ArrayList<AppInfo>()) }
    val filterAppInfos = remember { mutableStateOf(ArrayList<AppInfo>()) }

    DisposableEffect(context) {
        ZoomWindowPage.refresh = {
            zoomWindowLoadOnRefresh(
                loading, query, context, packageUtils, sortMode, isReverse, allEnabledInfos, allAppInfos, filterAppInfos
            )
        }
        onDispose { ZoomWindowPage.refresh = null }
    }
    LaunchedEffect(Unit) {
        zoomWindowLoadOnStart(
            loading, query, context, packageUtils, sortMode, isReverse, allEnabledInfos, allAppInfos, filterAppInfos
        )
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
        val itemContent = ZoomWindowItemContent(items, miuix, allEnabledInfos, filterAppInfos, context)
        items(
            count = items.size,
            key = ZoomWindowItemKey({ _, info -> (info as AppInfo).packageName }, items),
            contentType = ZoomWindowItemType(items),
        ) { index -> itemContent(this, index) }
    }
}

/** Loads the zoom window list as [reloadApps] does. */
suspend fun zoomWindowContentReload(
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    context: Context,
    packageUtils: PackageUtils,
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    allEnabledInfos: MutableState<ArraySet<String>>,
    allAppInfos: MutableState<ArrayList<AppInfo>>,
    filterAppInfos: MutableState<ArrayList<AppInfo>>,
) = reloadApps(loading, query, context, packageUtils, sortMode, isReverse, allEnabledInfos, allAppInfos, filterAppInfos)

/** Turns an app of the zoom window list on or off as [toggle] does. */
fun zoomWindowContentToggle(
    allEnabledInfos: MutableState<ArraySet<String>>,
    context: Context,
    info: AppInfo,
    checked: Boolean,
) = toggle(allEnabledInfos, context, info, checked)
