/*
 * Builds the row that sets the volume bar percent color, as a composable lambda on
 * PrefScopeBuilder. The row reads a hex string from state under "custom_volume_bar_percent_color",
 * with "#FFFFFFFF" as the default. It shows that string in its summary with a color swatch beside
 * it, and clicking the row opens ColorPickerDialog. Confirming in the dialog stores the chosen hex
 * and also passes it to sendValue.
 */
package com.elrino.luckytool.ui.compose.scopes.related

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.ColorPickerDialog
import com.elrino.luckytool.ui.compose.components.PrefColorPreview
import com.elrino.luckytool.ui.compose.components.PrefRow
import com.elrino.luckytool.ui.compose.components.PrefRowInset
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder

object SoundRelatedPageSingletons {
    internal val volumeBarPercentColorRow: @Composable PrefScopeBuilder.(Int) -> Unit = {
        val scope = this
        val customVolumeBarPercentColorHexKey = "custom_volume_bar_percent_color"
        val flow = scope.state.stringFlow(customVolumeBarPercentColorHexKey, "#FFFFFFFF")
        val value = flow.collectAsStateWithLifecycle()
        val color = androidx.compose.runtime.remember(value.value) {
            // Parsing runs again only when the stored string changes. The default "#FFFFFFFF"
            // gives opaque white, and any string that fails to parse shows as Transparent instead
            // of throwing.
            try { androidx.compose.ui.graphics.Color(android.graphics.Color.parseColor(value.value)) } 
            catch (_: Throwable) { androidx.compose.ui.graphics.Color.Transparent }
        }
        val (showPicker, setShowPicker) = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        PrefRowInset { 
            PrefRow(
                title =  androidx.compose.ui.res.stringResource(R.string.custom_volume_bar_percent_color), 
                summary = androidx.compose.ui.res.stringResource(R.string.current_color, value.value), 
                onClick =  androidx.compose.runtime.remember { { setShowPicker(true) } },
                trailing =  { PrefColorPreview(color) }
            )
        }
        if(showPicker) {
            // The picker starts from the stored hex text, not the parsed color, so even an
            // unparsable value reaches it unchanged.
            ColorPickerDialog(
                colorHex = value.value,
                onDismiss =  androidx.compose.runtime.remember { { setShowPicker(false) } },
                onConfirm =  androidx.compose.runtime.remember(scope) {
                    { _: Int, hex: String ->
                        scope.state.set(customVolumeBarPercentColorHexKey, hex)
                        // The same hex goes to local state first and then to sendValue, and only
                        // after both calls does the picker close.
                        scope.sendValue(customVolumeBarPercentColorHexKey, hex)
                        setShowPicker(false)
                    }
                },
            )
        }
    }
}
