package com.elrino.luckytool.ui.compose.special

import androidx.compose.material3.SliderState

// Moves the slider to the app's current dark mode type
internal class DarkModeAppRowSliderSync(
    private val sliderState: SliderState,
    private val curType: Int,
) {
    operator fun invoke() {
        // SliderState holds a Float, so the integer type is converted here.
        sliderState.value = curType.toFloat()
    }
}
