/*
 * Provides the choice dialog's empty-list text and its deselect-all, cancel, OK and select-all
 * button labels as composable lambdas in object fields, so each keeps one identity across
 * recompositions. The empty text has a Miuix variant using the imported Miuix Text and a Material3
 * variant using the fully qualified material3 Text, while every label uses material3 Text.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * ChoiceDialog 的空列表提示与按钮标签使用顶层 `@Composable` 常量，保持 identity 稳定。
 */
object ChoiceDialogSingletons {
    /**
     * Unqualified Text resolves to the Miuix import here, so this variant draws with MiuixTheme's
     * onBackgroundVariant color and body2 style.
     */
    val miuixEmptyText: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(R.string.choice_dialog_empty),
            color = MiuixTheme.colorScheme.onBackgroundVariant,
            style = MiuixTheme.textStyles.body2,
        )
    }

    val materialEmptyText: @Composable () -> Unit = @Composable {
        androidx.compose.material3.Text(
            text = stringResource(R.string.choice_dialog_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * The select-all and deselect-all labels reuse the app picker's appinfo string resources.
     */
    val deselectAllLabel: @Composable RowScope.() -> Unit =
        @Composable {
            androidx.compose.material3.Text(
                text = stringResource(R.string.appinfo_deselect_all),
            )
        }

    val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            androidx.compose.material3.Text(
                text = stringResource(android.R.string.cancel),
            )
        }

    val okLabel: @Composable RowScope.() -> Unit =
        @Composable {
            androidx.compose.material3.Text(
                text = stringResource(android.R.string.ok),
            )
        }

    val selectAllLabel: @Composable RowScope.() -> Unit =
        @Composable {
            androidx.compose.material3.Text(
                text = stringResource(R.string.appinfo_select_all),
            )
        }
}
