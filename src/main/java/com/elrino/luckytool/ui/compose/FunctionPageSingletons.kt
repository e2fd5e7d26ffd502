/*
 * Provides composable lambdas for the labels and icons of a function page. Each is built once in a
 * private val and handed out through a getter, so every read returns that same instance. String
 * and drawable resources are looked up only when a lambda runs inside composition, not when the
 * object is initialized. Most take no receiver; the OK label takes a RowScope receiver so it fits
 * slot parameters typed that way.
 */
package com.elrino.luckytool.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.elrino.luckytool.R

object FunctionPageSingletons {

    // functionPageSearchText
    private val searchText: @Composable () -> Unit =
        @Composable {
            Text(text = stringResource(id = R.string.menu_search))
        }

    /**
     * Shared instance of [searchText]
     */
    val functionPageSearchText: @Composable () -> Unit
        get() = searchText

    // functionPageSearchIcon
    private val searchIcon: @Composable () -> Unit =
        @Composable {
            // A null description leaves this icon unannounced by accessibility services.
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_search_24),
                contentDescription = null
            )
        }

    /**
     * Shared instance of [searchIcon]
     */
    val functionPageSearchIcon: @Composable () -> Unit
        get() = searchIcon

    // functionPageClearIcon
    private val clearIcon: @Composable () -> Unit =
        @Composable {
            // The clear icon is the only icon here with a description, read from R.string.clear,
            // so screen readers announce it.
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_close_24),
                contentDescription = stringResource(id = R.string.clear)
            )
        }

    /**
     * Shared instance of [clearIcon]
     */
    val functionPageClearIcon: @Composable () -> Unit
        get() = clearIcon

    // functionPageArrowIcon
    private val arrowIcon: @Composable () -> Unit =
        @Composable {
            // This is the same arrow that FunctionListSingletons draws, but a separate lambda
            // instance held by this object.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null
            )
        }

    /**
     * Shared instance of [arrowIcon]
     */
    val functionPageArrowIcon: @Composable () -> Unit
        get() = arrowIcon

    // functionPageVersionInfoText
    private val versionInfoText: @Composable () -> Unit =
        @Composable {
            Text(text = stringResource(id = R.string.menu_versioninfo))
        }

    /**
     * Shared instance of [versionInfoText]
     */
    val functionPageVersionInfoText: @Composable () -> Unit
        get() = versionInfoText

    // functionPageOkText
    private val okText: @Composable RowScope.() -> Unit =
        @Composable {
            // Uses the platform's own android.R.string.ok, so the label comes from the system's
            // localized resources rather than the app's.
            Text(text = stringResource(id = android.R.string.ok))
        }

    /**
     * Shared instance of [okText]
     */
    val functionPageOkText: @Composable RowScope.() -> Unit
        get() = okText
}
