package com.elrino.luckytool.ui.compose.special

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.elrino.luckytool.R
import com.elrino.luckytool.data.AppInfo
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PackageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** The app lists' sort modes: the label of each, indexed by sortMode. */
internal val appSortLabels = intArrayOf(
    R.string.appinfo_app_name,
    R.string.appinfo_package_name,
    R.string.appinfo_app_size,
    R.string.appinfo_install_time,
    R.string.appinfo_last_updated_time,
    R.string.appinfo_target_sdk,
)

/** The order of [sortMode] (an index of [appSortLabels]); an unknown mode sorts by name. */
internal fun appComparator(sortMode: Int): Comparator<AppInfo> = when (sortMode) {
    1 -> AppPackageNameComparator()
    2 -> AppSizeComparator()
    3 -> AppInstallTimeComparator()
    4 -> AppLastInstallTimeComparator()
    5 -> AppTargetComparator()
    else -> AppNameComparator()
}

/** The installed user apps, read off the main thread. */
internal suspend fun loadUserApps(packageUtils: PackageUtils): ArrayList<AppInfo> = withContext(Dispatchers.IO) {
    ArrayList(packageUtils.getInstalledAppInfos(0).filterNot { it.isSystem })
}

/**
 * The apps whose name or package name contains [query] (ignoring case), in the order of
 * [sortMode], reversed when [isReverse].
 */
internal fun filterApps(apps: List<AppInfo>, query: String, sortMode: Int, isReverse: Boolean): ArrayList<AppInfo> {
    val text = query.trim()
    val hits = apps.filter {
        text.isEmpty() || it.name.contains(text, ignoreCase = true) || it.packageName.contains(text, ignoreCase = true)
    }.sortedWith(appComparator(sortMode))
    return ArrayList(if (isReverse) hits.asReversed() else hits)
}

/** The app's icon, 40 dp; nothing when it has none. */
@Composable
internal fun AppIcon(info: AppInfo) {
    val drawable = info.icon ?: return
    // Rasterized once per app rather than on each recomposition.
    val bitmap = remember(info) { drawable.toBitmap().asImageBitmap() }
    Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size(40.dp), contentScale = ContentScale.Crop)
}

/** Search icon of the app search field; decorative. */
@Composable
fun Search() {
    Icon(painter = painterResource(R.drawable.ic_baseline_search_24), contentDescription = null)
}

/** Sort-and-filter icon of the app search field. */
@Composable
fun Sort() {
    Icon(
        painter = painterResource(R.drawable.baseline_filter_list_24),
        contentDescription = stringResource(R.string.appinfo_sort_and_filter),
    )
}

/**
 * An app list page: the search field, then a spinner while [loading], the no-match text for an
 * empty list, or the rows [list] emits. The sort button opens [AppSortDialog] over [sortMode] and
 * [isReverse], with the page's own filters [sortExtra].
 */
@Composable
internal fun AppListFrame(
    query: MutableState<String>,
    loading: Boolean,
    isEmpty: Boolean,
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    sortExtra: @Composable ColumnScope.() -> Unit = {},
    list: LazyListScope.() -> Unit,
) {
    val miuix = LocalUiMode.current == UiMode.Miuix
    var showSort by remember { mutableStateOf(false) }
    if (showSort) AppSortDialog(sortMode, isReverse, onDismiss = { showSort = false }, extra = sortExtra)
    // The Miuix scope list already insets its items; the Material one does not.
    Column(modifier.padding(horizontal = if (miuix) 0.dp else 16.dp)) {
        AppSearchField(
            query = query.value,
            enabled = !loading,
            onQueryChange = { query.value = it },
            onSortClick = { showSort = true },
            modifier = Modifier.padding(vertical = AppListContentGap / 2),
        )
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                isEmpty -> AppListText(stringResource(R.string.appinfo_no_match), Modifier.align(Alignment.Center))
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = AppListContentGap),
                    verticalArrangement = Arrangement.spacedBy(if (miuix) 0.dp else 2.dp),
                    content = list,
                )
            }
        }
    }
}

/**
 * Sort and filter dialog of an app list: the sort modes, reverse order, then [extra] (the page's
 * own filters). Each choice applies at once.
 */
@Composable
internal fun AppSortDialog(
    sortMode: MutableIntState,
    isReverse: MutableState<Boolean>,
    onDismiss: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit = {},
) {
    val body: @Composable ColumnScope.() -> Unit = {
        AppListText(stringResource(R.string.appinfo_sort_by))
        appSortLabels.forEachIndexed { mode, label ->
            AppCheckRow(stringResource(label), mode == sortMode.intValue) { sortMode.intValue = mode }
        }
        AppCheckRow(stringResource(R.string.appinfo_reverse), isReverse.value) { isReverse.value = !isReverse.value }
        extra()
    }
    val title = stringResource(R.string.appinfo_sort_and_filter)
    when (LocalUiMode.current) {
        UiMode.Miuix -> OverlayDialog(show = true, title = title, onDismissRequest = onDismiss) {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), content = body)
            top.yukonga.miuix.kmp.basic.TextButton(
                text = stringResource(android.R.string.ok),
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )
        }
        else -> AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) } },
            title = { Text(title) },
            text = { Column(Modifier.verticalScroll(rememberScrollState()), content = body) },
        )
    }
}

/** A check box row; a tap anywhere calls [onClick]. */
@Composable
internal fun AppCheckRow(text: String, checked: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (LocalUiMode.current == UiMode.Miuix) {
            top.yukonga.miuix.kmp.basic.Checkbox(state = ToggleableState(checked), onClick = null)
        } else {
            Checkbox(checked = checked, onCheckedChange = null)
        }
        AppListText(text, Modifier.padding(start = 12.dp))
    }
}

/** Body text in the current UI mode's style. */
@Composable
internal fun AppListText(text: String, modifier: Modifier = Modifier) {
    if (LocalUiMode.current == UiMode.Miuix) {
        top.yukonga.miuix.kmp.basic.Text(
            text = text,
            modifier = modifier,
            color = MiuixTheme.colorScheme.onBackgroundVariant,
            style = MiuixTheme.textStyles.body2,
        )
    } else {
        Text(text = text, modifier = modifier, style = MaterialTheme.typography.bodyMedium)
    }
}
