/*
 * Holds composable lambdas that turn app string resources into button labels and dialog titles for
 * update prompts, plus one block that emits nothing. Each is created once with the object, so the
 * same instance is passed on every recomposition. Labels take a RowScope receiver to fit a
 * button's content slot; titles take none.
 */
package com.elrino.luckytool.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R

// Shared composable content used by the dialogs in UpdateUtils.
object UpdateSingletons {
    internal val directUpdateLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.direct_update))
    }

    internal val goDownloadPageLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.go_download_page))
    }

    internal val checkUpdateHintTitle: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.check_update_hint))
    }

    internal val installLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.install))
    }

    internal val downloadAgainLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.download_again))
    }

    internal val downloadedTitle: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.downloaded))
    }

    // Empty content
    internal val emptyContent: @Composable (() -> Unit) = @Composable {
    }

    internal val downloadingTitle: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.downloading))
    }

    /**
     * Unlike the OK and Cancel labels elsewhere, this cancel reads the app's own cancel_button
     * resource instead of android.R.string.cancel, so its text comes from the app's translations.
     */
    internal val cancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.cancel_button))
    }
}
