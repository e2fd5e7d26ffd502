/*
 * Holds composable lambdas for three restart-related prompts: restarting a scope, reloading a
 * hooker and re-optimizing dex. It also holds a re-optimize failure prompt and an optimizing
 * message. Each lambda is built once, when the object is first used, so callers pass the same
 * instance on every recomposition. Button labels take a RowScope receiver so they fit a button's
 * content slot, while messages take no receiver. Each string is resolved by stringResource when
 * the lambda runs, so it follows the current locale.
 */
package com.elrino.luckytool.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R

// Shared composable content used by the dialogs in RestartMenuUtils.
object RestartMenuSingletons {
    /**
     * OK and Cancel come from the framework's android.R.string set rather than the app's R, so
     * they need no app translations. Every prompt below reuses these two framework strings.
     */
    internal val restartScopeOkLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.ok))
    }

    internal val restartScopeCancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.cancel))
    }

    internal val restartScopeMessage: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.restart_scope_message))
    }

    internal val reloadHookerOkLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.ok))
    }

    internal val reloadHookerCancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.cancel))
    }

    internal val reloadHookerMessage: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.reload_hooker_message))
    }

    internal val reOptimizeDexOkLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.ok))
    }

    internal val reOptimizeDexCancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.cancel))
    }

    internal val reOptimizeDexMessage: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.re_optimize_dex_message))
    }

    internal val reOptimizeDexOptimizingMessage: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.re_optimize_dex_optimizing))
    }

    // Empty content
    internal val emptyConfirmButton: @Composable (() -> Unit) = @Composable {
    }

    /**
     * The failure prompt keeps its own OK and Cancel lambdas even though they show the same
     * framework text as the earlier pairs, so changing one pair leaves the others untouched.
     */
    internal val reOptimizeDexFailedOkLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.ok))
    }

    internal val reOptimizeDexFailedCancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.cancel))
    }

    internal val reOptimizeDexFailedMessage: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.re_optimize_dex_failed))
    }
}
