/*
 * Builds the function-section screens: the tree of function rows, a search over indexed setting
 * entries, a host that renders one registry-described scope page, and a version-info dialog.
 * FunctionPage keeps the dialog flags and hands callbacks to FunctionTreeScreen, which builds its
 * rows on the IO dispatcher. FunctionSearchScreen filters the search entries from
 * FunctionPageData.snapshot and opens results as ScopeRoute values. ScopePageHost turns such a
 * route back into a page by looking up its spec in ScopePageRegistry. In Miuix mode, both the
 * search screen and the page host drop the scaffold's top padding and pass it through
 * LocalScopeTopInset instead.
 */
package com.elrino.luckytool.ui.compose

import android.widget.TextView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.activity.MainActivity
import com.elrino.luckytool.ui.compose.components.FunctionTopBarActions
import com.elrino.luckytool.ui.compose.components.LocalScopeTopInset
import com.elrino.luckytool.ui.compose.components.ScopeScreen
import com.elrino.luckytool.ui.compose.components.ScrollTarget
import com.elrino.luckytool.ui.compose.components.TopBarActionButton
import com.elrino.luckytool.ui.compose.components.TopBarOverflowItem
import com.elrino.luckytool.ui.compose.components.TopBarOverflowMenu
import com.elrino.luckytool.ui.compose.components.material.MaterialPageScaffold
import com.elrino.luckytool.ui.compose.components.material.MaterialTextField
import com.elrino.luckytool.ui.compose.scopes.ScopePageContent
import com.elrino.luckytool.ui.compose.scopes.ScopePageRegistry
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.AppUtils
import com.elrino.luckytool.utils.LogUtils
import com.elrino.luckytool.utils.PrefState
import com.elrino.luckytool.utils.RestartMenuUtils
import com.elrino.luckytool.utils.formatStringAuto
import com.elrino.luckytool.utils.sendPrefsValue
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TablePlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Close2
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/**
 * Entry composable for the function tab. It composes the version and restart dialogs only while
 * their flags are set, and it lets FunctionTreeScreen raise those flags through callbacks.
 */
@Composable
fun FunctionPage(
    activity: MainActivity,
    onOpenPage: (pageKey: String, title: String) -> Unit,
    onOpenSearch: () -> Unit,
) {
    // Both flags start false and are cleared by each dialog's dismiss callback. They use plain
    // remember, so they are not kept across activity recreation.
    var showVersionInfo by remember { mutableStateOf(false) }
    var showRestartMenu by remember { mutableStateOf(false) }
    if (showVersionInfo) {
        VersionInfoDialog(onDismiss = { showVersionInfo = false })
    }
    if (showRestartMenu) {
        RestartMenuUtils.RestartMenuDialog(activity, onDismissRequest = { showRestartMenu = false })
    }
    FunctionTreeScreen(
        onOpenPage = onOpenPage,
        onOpenSearch = onOpenSearch,
        onShowVersionInfo = { showVersionInfo = true },
        onShowRestartMenu = { showRestartMenu = true },
    )
}

/**
 * Loads the flattened function rows and shows them in FunctionList under a scaffold whose top bar
 * offers search, restart and version-info actions.
 */
@Composable
private fun FunctionTreeScreen(
    onOpenPage: (pageKey: String, title: String) -> Unit,
    onOpenSearch: () -> Unit,
    onShowVersionInfo: () -> Unit,
    onShowRestartMenu: () -> Unit,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Keyed on configuration, so the rows are rebuilt whenever the configuration object changes.
    // The first frame shows the empty initial list until the IO work finishes.
    val rows by produceState(initialValue = emptyList<FunctionRow>(), configuration) {
        value = try {
            withContext(Dispatchers.IO) {
                // Each top-level tree node is flattened with a null parent, the results are joined
                // into one list, and appendFunctionPanelRows then extends that list.
                appendFunctionPanelRows(
                    context,
                    ScopePageRegistry.buildTreeNodes(context)
                        .flatMap { node -> flattenTreeNodes(node, null) },
                )
            }
        } catch (t: Throwable) {
            // Any failure while building is logged, and the screen falls back to an empty list
            // instead of crashing.
            LogUtils.e("FunctionPage", "buildTree", t.toString(), true)
            emptyList()
        }
    }

    MaterialPageScaffold(
        title = stringResource(R.string.nav_function),
        actions = {
            FunctionTopBarActions(
                onSearch = onOpenSearch,
                onRestart = onShowRestartMenu,
                onVersionInfo = onShowVersionInfo,
            )
        },
    ) { innerPadding ->
        FunctionList(
            rows = rows,
            padding = innerPadding,
            onOpenPage = onOpenPage,
        )
    }
}

/**
 * Search screen over the entries in FunctionPageData.snapshot. Each match becomes a clickable row
 * that opens either the page the entry points to or the entry's own page, scrolled to the entry.
 */
@Composable
fun FunctionSearchScreen(
    onBack: () -> Unit,
    onOpen: (ScopeRoute) -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the typed query across recreation, while the focus requester is
    // rebuilt each time.
    var query by rememberSaveable { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Waiting one frame lets the text field attach its focusRequester first. Requesting focus on a
    // requester that is not yet attached throws in Compose.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        focusRequester.requestFocus()
        keyboardController?.show()
    }
    // The snapshot is null until the data is loaded, and then the index is an empty list.
    val snapshot by FunctionPageData.snapshot.collectAsStateWithLifecycle()
    val index = snapshot?.searchEntries.orEmpty()
    val density = LocalDensity.current
    // The 48dp icon size in pixels, for example 132 px at density 2.75, is passed to revalidate.
    // The revalidation runs again when the context or this size changes.
    val iconSizePx = with(density) { 48.dp.roundToPx() }
    LaunchedEffect(context, iconSizePx) {
        FunctionPageData.revalidate(context, iconSizePx)
    }
    // Matching uses the trimmed query. The results are keyed on query, and trimmed derives from
    // query, so the results stay in step with it.
    val trimmed = query.trim()
    // An entry matches when its key, title, summary or page title contains the trimmed text,
    // ignoring case. A null title or summary does not match because the comparison is against
    // true. For example, " wifi " becomes "wifi" and matches a key such as "wifi_toggle". A blank
    // query gives no results.
    val results = remember(index, query) {
        if (trimmed.isEmpty()) emptyList()
        else index.filter { entry ->
            entry.item.key.contains(trimmed, ignoreCase = true) ||
                    entry.item.title?.contains(trimmed, ignoreCase = true) == true ||
                    entry.item.summary?.contains(trimmed, ignoreCase = true) == true ||
                    entry.pageTitle.contains(trimmed, ignoreCase = true)
        }
    }

    MaterialPageScaffold(
        title = stringResource(R.string.menu_search),
        onBack = onBack,
    ) { innerPadding ->
        val layoutDirection = LocalLayoutDirection.current
        val mode = LocalUiMode.current
        // Preferences for the search list itself. They are created once, since remember has no key
        // here.
        val prefs = remember { PrefState.of(context, "SettingsPrefs") }
        // In Miuix mode the top inset is provided through LocalScopeTopInset instead of padding.
        val scopeContentModifier =
            if (mode == UiMode.Miuix)
                // Keeps the start, end and bottom padding but uses zero at the top, because the
                // top inset is supplied through the composition local.
                Modifier
                    .fillMaxSize()
                    .padding(
                        start = innerPadding.calculateStartPadding(layoutDirection),
                        top = 0.dp,
                        end = innerPadding.calculateEndPadding(layoutDirection),
                        bottom = innerPadding.calculateBottomPadding(),
                    )
            else Modifier.fillMaxSize().padding(innerPadding)
        val scopeContent: @Composable () -> Unit = {
            val loadingText = stringResource(R.string.search_index_loading)
            val noResultsText = stringResource(R.string.search_no_results)
            ScopeScreen(
                state = prefs,
                modifier = scopeContentModifier,
            ) {
                // The search field is the first list item and is marked bare.
                custom(key = "search_field", bare = true) {
                    MaterialTextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = { Text(stringResource(R.string.menu_search)) },
                        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                        singleLine = true,
                        focusRequester = focusRequester,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        trailingIcon = if (trimmed.isNotEmpty() || query.isNotEmpty()) {
                            {
                                IconButton(onClick = { query = "" }) {
                                    Icon(Icons.Filled.Close, contentDescription = null)
                                }
                            }
                        } else null,
                    )
                }
                // While the index is still empty, any typed query shows a loading row rather than
                // a "no results" row.
                if (trimmed.isNotEmpty() && index.isEmpty()) {
                    click(
                        title = loadingText,
                    )
                }
                // The "no results" row appears only when the index has loaded and nothing matched.
                if (trimmed.isNotEmpty() && index.isNotEmpty() && results.isEmpty()) {
                    click(title = noResultsText)
                }
                // Title falls back to the item key. The summary is the item summary, if it is not
                // blank, followed by a newline and the page title, so a blank summary leaves only
                // the page title.
                results.forEach { entry ->
                    click(
                        title = entry.item.title ?: entry.item.key,
                        summary = buildString {
                            entry.item.summary?.takeIf { it.isNotBlank() }?.let {
                                append(it)
                                append('\n')
                            }
                            append(entry.pageTitle)
                        },
                        trailing = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                        onClick = {
                            val spec = entry.item.pageTarget
                                ?.let { ScopePageRegistry.pageTargetMap[it] }
                                ?.let { ScopePageRegistry.get(it) }
                            if (spec != null) {
                                onOpen(ScopeRoute(spec.pageKey, pageTitle(context, spec)))
                            } else {
                                onOpen(ScopeRoute(entry.pageKey, entry.pageTitle, entry.item.key, entry.item.slot))
                            }
                        },
                    )
                }
            }
        }
        // Only Miuix mode provides the scaffold's top padding as LocalScopeTopInset. Material mode
        // applies it through the modifier.
        if (mode == UiMode.Miuix) {
            CompositionLocalProvider(LocalScopeTopInset provides innerPadding.calculateTopPadding()) {
                scopeContent()
            }
        } else {
            scopeContent()
        }
    }
}

/**
 * Hosts one scope page named by route.pageKey. It builds the top bar from the spec's restart flag
 * and actions, and it renders ScopePageContent with the page's preferences and the scroll target.
 */
@Composable
fun ScopePageHost(
    activity: MainActivity,
    route: ScopeRoute,
    onBack: () -> Unit,
    onNavigate: (pageKey: String, title: String) -> Unit,
) {
    val context = LocalContext.current
    // The spec may be null for an unknown key. Every use of it below is null-safe, and the body
    // then shows an error text.
    val spec = ScopePageRegistry.get(route.pageKey)
    var showRestartMenu by remember { mutableStateOf(false) }
    // The overflow menu gets each action that is not shown as an icon: actions with showAsAction
    // false, and also actions with showAsAction true but icon 0.
    val overflowActions = spec?.topActions?.filterNot { it.showAsAction && it.icon != 0 }.orEmpty()
    MaterialPageScaffold(
        title = route.title.ifBlank {
            spec?.let { pageTitle(context, it) } ?: route.pageKey
        },
        onBack = onBack,
        actions = {
            if (spec?.restartEnabled == true) {
                // Appears only when the spec enables restart. It opens the scope restart dialog
                // composed after the scaffold.
                TopBarActionButton(
                    { showRestartMenu = true },
                    stringResource(R.string.menu_reboot),
                    Icons.Filled.PowerSettingsNew,
                    MiuixIcons.Close2,
                )
            }
            spec?.topActions.orEmpty().forEach { action ->
                if (action.showAsAction && action.icon != 0) {
                    // Icon actions pass their key to the spec's actionHandler, and nothing happens
                    // if the handler is null.
                    TopBarActionButton(
                        { spec?.actionHandler?.invoke(action.key) },
                        stringResource(action.labelRes),
                        painterResource(action.icon),
                    )
                }
            }
            if (overflowActions.isNotEmpty()) {
                TopBarOverflowMenu(
                    items = overflowActions.map { action ->
                        TopBarOverflowItem(
                            label = stringResource(action.labelRes),
                            onClick = { spec?.actionHandler?.invoke(action.key) },
                        )
                    },
                    contentDescription = stringResource(R.string.menu_more),
                )
            }
        },
    ) { innerPadding ->
        if (spec == null) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text(
                    text = "Unknown page: ${route.pageKey}",
                    color = MaterialTheme.colorScheme.error,
                )
            }
        } else {
            // Rebuilt when the spec changes. It uses the application context, so the preference
            // state does not keep the activity context.
            val prefs = remember(spec) { PrefState.of(context.applicationContext, spec.prefsName) }
            val mode = LocalUiMode.current
            // Each preference change is sent to the spec's packName together with its key and
            // value.
            val sendPref: (String, Any) -> Unit = { key, value ->
                sendPrefsValue(context, spec.packName, key, value)
            }
            // A scroll target exists only when the key is not blank and the position is zero or
            // more. For example, a blank key or a position of -1 gives null.
            val targetAnchor = route.scrollKey.takeIf { it.isNotBlank() && route.scrollPosition >= 0 }
                ?.let { ScrollTarget(it, route.scrollPosition) }
            // Nested page links are resolved through pageTargetMap. A key with no mapping is
            // ignored and navigation does not happen.
            val onOpenPage: (String, String) -> Unit = { key, title ->
                ScopePageRegistry.pageTargetMap[key]?.let { onNavigate(it, title) }
            }
            // Same padding split as in the search screen: Miuix drops the top padding here and
            // provides it as LocalScopeTopInset below.
            val scopeContentModifier = if (mode == UiMode.Miuix) {
                val layoutDirection = LocalLayoutDirection.current
                Modifier.fillMaxSize().padding(
                    start = innerPadding.calculateStartPadding(layoutDirection),
                    top = 0.dp,
                    end = innerPadding.calculateEndPadding(layoutDirection),
                    bottom = innerPadding.calculateBottomPadding(),
                )
            } else {
                Modifier.fillMaxSize().padding(innerPadding)
            }
            val scopeContent: @Composable () -> Unit = {
                ScopePageContent(
                    spec = spec,
                    state = prefs,
                    modifier = scopeContentModifier,
                    sendPref = sendPref,
                    targetAnchor = targetAnchor,
                    onOpenPage = onOpenPage,
                )
            }
            if (mode == UiMode.Miuix) {
                CompositionLocalProvider(LocalScopeTopInset provides innerPadding.calculateTopPadding()) {
                    scopeContent()
                }
            } else {
                scopeContent()
            }
        }
    }
    if (showRestartMenu) {
        // The restart dialog lists the spec's scopes, or an empty array when the spec is null.
        RestartMenuUtils.RestartScopeDialog(
            context = context,
            pkgList = spec?.scopes ?: emptyArray(),
            isAlways = true,
            onDismissRequest = { showRestartMenu = false },
        )
    }
}

/**
 * Shows a markdown table with the name, package and version of each installed package from the
 * xposed_scope array, in a dialog styled for the current UI mode.
 */
@Composable
private fun VersionInfoDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scopes = stringArrayResource(R.array.xposed_scope)
    // The table is built once per context. Packages whose version info is null are left out, so
    // the table can have only its two header lines.
    val content = remember(context) {
        buildList {
            add("| name | package | version |")
            add("| ------ | ------ | ------ |")
            // Sorts the resource array in place, so the rows follow package-name order.
            scopes.sort()
            scopes.forEach { pkg ->
                AppUtils(context).getAppVerInfo(pkg)?.let { info ->
                    add("| ${info.name} | $pkg | ${info.versionName}(${info.versionCode})[${info.versionCommit}] |")
                }
            }
        }.formatStringAuto("\n")
    }
    // The table plugin is needed for Markwon to render the pipe rows as a table rather than as
    // plain text.
    val markwon = remember(context) {
        Markwon.builder(context).usePlugin(TablePlugin.create(context)).build()
    }
    when (LocalUiMode.current) {
        UiMode.Miuix -> OverlayDialog(
            show = true,
            title = stringResource(R.string.menu_versioninfo),
            onDismissRequest = onDismiss,
        ) {
            // Markwon renders into a TextView, so the text is hosted through AndroidView. The
            // update block reapplies the markdown and keeps the text selectable on each update.
            AndroidView(
                factory = { ctx -> TextView(ctx) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                update = { textView ->
                    textView.setTextIsSelectable(true)
                    markwon.setMarkdown(textView, content)
                },
            )
            // The Miuix dialog has no built-in confirm slot, so the OK button is laid out here and
            // given the full width.
            Row(modifier = Modifier.padding(top = 12.dp)) {
                TextButton(
                    text = stringResource(android.R.string.ok),
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                )
            }
        }
        // Material mode uses a standard AlertDialog with the same scrollable table but no explicit
        // height cap.
        UiMode.Material -> androidx.compose.material3.AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = onDismiss) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            title = { Text(stringResource(R.string.menu_versioninfo)) },
            text = {
                AndroidView(
                    factory = { ctx -> TextView(ctx) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    update = { textView ->
                        textView.setTextIsSelectable(true)
                        markwon.setMarkdown(textView, content)
                    },
                )
            },
        )
    }
}
