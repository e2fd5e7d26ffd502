package com.torsazo.betterandroid.ui.extension.component.base

import android.content.res.ColorStateList
import android.content.res.Resources
import androidx.core.content.res.ColorStateListInflaterCompat

/**
 * Compatibility layer for duplicating [ColorStateList] inflating logic.
 *
 * - Falls back to [Resources] when inflating the XML fails.
 */
private object ColorStateListCompat {

    /**
     * Get [ColorStateList] from resources.
     * @param resources the [Resources].
     * @param id the Color State List resource ID.
     * @param theme the theme used to style the drawable attributes.
     * @return the [ColorStateList] associated with the resource id.
     */
    fun get(resources: Resources, id: Int, theme: Resources.Theme?): ColorStateList {
        // The inflated list, or the Resources lookup when inflating fails.
        return createFromXml(resources, id, theme)
    }

    /**
     * Inflate [ColorStateList] from XML resource.
     * @param resources the [Resources].
     * @param id the Color State List resource ID.
     * @param theme the theme used to style the drawable attributes.
     * @return the [ColorStateList] associated with the resource id.
     */
    private fun createFromXml(
        resources: Resources,
        id: Int,
        theme: Resources.Theme?
    ): ColorStateList {
        // Any exception from reading or inflating the XML becomes null here, so a failed inflate
        // falls through to the Resources lookup instead of throwing.
        val colorStateList = runCatching {
            resources.getXml(id).use { parser ->
                ColorStateListInflaterCompat.createFromXml(resources, parser, theme)
            }
        }.getOrNull()
        // This fallback call takes no theme.
        return colorStateList ?: resources.getColorStateList(id)
    }
}
