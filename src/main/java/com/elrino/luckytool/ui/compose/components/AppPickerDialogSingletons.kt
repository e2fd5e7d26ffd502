/*
 * Gathers the app picker dialog's fixed UI pieces (button labels, loading spinner, empty-result
 * text, search placeholder, search, clear and filter icons, reverse and system-app labels) as
 * composable lambdas stored in object fields, so the dialog gets the same function instances on
 * each recomposition. Most pieces come as a Material3 and a Miuix variant that differ in which
 * Icon or Text composable they call and which theme's colors and text styles they read. None of
 * the lambdas capture state, and all text is resolved from string resources during composition.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.R
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * AppPickerDialog 使用的不捕获状态的 lambda，集中为单例以保持 identity 稳定。
 */
object AppPickerDialogSingletons {

    val okLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.ok))
    }

    /**
     * Shows the same cancel text as singleSelectCancelLabel but is a separate object, so swapping
     * one for the other changes the lambda identity the receiving composable sees.
     */
    val multiSelectCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.cancel))
    }

    val singleSelectCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.cancel))
    }

    /**
     * Loading spinner, 28 dp across with a 3 dp stroke. miuixLoadingIndicator draws the same
     * spinner.
     */
    val materialLoadingIndicator: @Composable () -> Unit = @Composable {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            strokeWidth = 3.dp,
        )
    }

    /**
     * Material3 empty-result text. miuixEmptyText is the Miuix counterpart with Miuix colors and
     * text style.
     */
    val materialEmptyText: @Composable () -> Unit = @Composable {
        // onSurfaceVariant and bodyMedium are read from MaterialTheme during composition, so the
        // text follows the enclosing Material theme.
        Text(
            text = stringResource(R.string.appinfo_no_match),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    val miuixLoadingIndicator: @Composable () -> Unit = @Composable {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            strokeWidth = 3.dp,
        )
    }

    /**
     * Reads onBackgroundVariant and body2 from MiuixTheme, so it takes the colors and style of the
     * enclosing Miuix theme.
     */
    val miuixEmptyText: @Composable () -> Unit = @Composable {
        top.yukonga.miuix.kmp.basic.Text(
            text = stringResource(R.string.appinfo_no_match),
            color = MiuixTheme.colorScheme.onBackgroundVariant,
            style = MiuixTheme.textStyles.body2,
        )
    }

    /**
     * Plain Material3 Text with no explicit color or style, so it uses the content color and text
     * style provided by its surroundings.
     */
    val searchPlaceholder: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.appinfo_search_hint))
    }

    /**
     * A null contentDescription marks the search icon as decorative for accessibility services.
     */
    val materialSearchIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_search_24),
            contentDescription = null,
        )
    }

    /**
     * Unlike the search icon, the clear icon carries the appinfo_clear_search description, so
     * screen readers announce it.
     */
    val materialClearIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_close_24),
            contentDescription = stringResource(R.string.appinfo_clear_search),
        )
    }

    /**
     * No RowScope receiver here, so this label fits slots typed as a plain composable lambda
     * rather than button content.
     */
    val reverseLabel: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.appinfo_reverse))
    }

    val systemAppLabel: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.appinfo_system_app))
    }

    // 搜索栏的图标（搜索/清除/筛选）
    val miuixSearchIcon: @Composable () -> Unit = @Composable {
        // The 16 dp start and 8 dp end padding spaces the Miuix search icon in its row; the
        // Material search icon has no padding of its own.
        top.yukonga.miuix.kmp.basic.Icon(
            painter = painterResource(id = R.drawable.ic_baseline_search_24),
            contentDescription = null,
            modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
        )
    }

    val miuixClearIcon: @Composable () -> Unit = @Composable {
        top.yukonga.miuix.kmp.basic.Icon(
            painter = painterResource(id = R.drawable.ic_baseline_close_24),
            contentDescription = stringResource(R.string.appinfo_clear_search),
        )
    }

    /**
     * Only the Miuix style has a filter icon in this object; its description comes from
     * appinfo_sort_and_filter.
     */
    val miuixFilterIcon: @Composable () -> Unit = @Composable {
        top.yukonga.miuix.kmp.basic.Icon(
            painter = painterResource(id = R.drawable.baseline_filter_list_24),
            contentDescription = stringResource(R.string.appinfo_sort_and_filter),
        )
    }
}
