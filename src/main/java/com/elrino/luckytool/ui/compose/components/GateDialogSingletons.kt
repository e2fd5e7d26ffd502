/*
 * Holds one OK button label as a composable lambda in an object field, so the gate dialog receives
 * the same instance on every recomposition.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * 确定按钮标签的 lambda 单例。
 */
object GateDialogSingletons {
    val okLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(android.R.string.ok))
    }
}
