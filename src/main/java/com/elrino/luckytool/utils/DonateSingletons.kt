package com.elrino.luckytool.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Shared composable content used by the dialogs in DonateUtils.
object DonateSingletons {
    /**
     * The RowScope receiver matches a Material3 button's content slot, and the label uses the
     * platform's own OK string instead of an app resource.
     */
    internal val okLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = android.R.string.ok))
    }
}
