/*
 * Holds the remote ADB debug dialog's title, copy icon and OK label as composable lambdas in
 * object fields, so each function object is created once and the dialog receives the same
 * reference on every recomposition. The two copy icons differ only in which Icon composable draws
 * them and in the Miuix one taking an explicit onSurface tint from MiuixTheme.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Singleton container for [AdbDebugDialog]. The lambdas are fields of the
 * wrapping `object`, so they are always static and never re-instantiated.
 */
object AdbDebugDialogSingletons {

    val titleText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.remote_adb_debug_title))
    }

    val materialCopyIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = stringResource(R.string.copy),
        )
    }

    val miuixCopyIcon: @Composable () -> Unit = @Composable {
        top.yukonga.miuix.kmp.basic.Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = stringResource(R.string.copy),
            tint = MiuixTheme.colorScheme.onSurface,
        )
    }

    /**
     * The RowScope receiver matches the content type of row-based slots such as a Material3
     * button's content.
     */
    val okLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.ok))
    }
}
