/*
 * Lists theme modes as plain and Monet variants of system, light, dark and AMOLED dark, with
 * checks and conversions between both families.
 */
package com.elrino.luckytool.ui.theme

enum class ColorMode(val value: Int) {
    /**
     * Each Monet value is its plain counterpart plus 4, e.g. DARK 1 and MONET_DARK 5.
     */
    SYSTEM(0), LIGHT(2), DARK(1), DARK_AMOLED(3), MONET_SYSTEM(4), MONET_LIGHT(6), MONET_DARK(5), MONET_DARK_AMOLED(7);

    companion object {
        /**
         * Unknown stored numbers fall back to SYSTEM instead of throwing.
         */
        fun fromValue(value: Int) = entries.find { it.value == value } ?: SYSTEM
    }

    fun isSystem() = when (this) {
        SYSTEM, MONET_SYSTEM -> true
        else -> false
    }

    fun isDark() = when (this) {
        DARK, MONET_DARK, DARK_AMOLED, MONET_DARK_AMOLED -> true
        else -> false
    }

    fun isAmoled() = when (this) {
        DARK_AMOLED, MONET_DARK_AMOLED -> true
        else -> false
    }

    fun isMonet() = when (this) {
        MONET_SYSTEM, MONET_LIGHT, MONET_DARK, MONET_DARK_AMOLED -> true
        else -> false
    }

    fun toNonMonetMode() = when (this) {
        MONET_SYSTEM -> SYSTEM
        MONET_LIGHT -> LIGHT
        MONET_DARK -> DARK
        MONET_DARK_AMOLED -> DARK_AMOLED
        else -> this
    }

    /**
     * Monet modes return themselves, so repeated calls are harmless.
     */
    fun toMonetMode() = when (this) {
        SYSTEM -> MONET_SYSTEM
        LIGHT -> MONET_LIGHT
        DARK -> MONET_DARK
        DARK_AMOLED -> MONET_DARK_AMOLED
        else -> this
    }
}
