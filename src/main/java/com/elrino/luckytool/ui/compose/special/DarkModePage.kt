package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.scopes.ScopePageAction
import com.elrino.luckytool.ui.compose.scopes.ScopePageSpec

object DarkModePage {
    const val ENABLE_KEY = "dark_mode_list_enable"
    const val SUPPORT_KEY = "dark_mode_support_list"
    /**
     * This is the action id below, so code that checks for this action can compare against the
     * same constant.
     */
    const val ACTION_OPEN = "open"

    /**
     * This stays null until it is assigned elsewhere. While it is null, onRefresh finishes without
     * doing anything.
     */
    internal var refresh: (suspend () -> Unit)? = null

    val spec = ScopePageSpec(
        "dark_mode",
        "ModulePrefs",
        "",
        xposedScope = arrayOf("com.android.settings"),
        hasModuleActive = true,
        refreshable = true,
        onRefresh = { refresh?.invoke() },
        body = { DarkModeContent() },
        actions = listOf(
            ScopePageAction(
                id = ACTION_OPEN,
                text = R.string.open,
                iconRes = R.drawable.baseline_open_in_new_24,
                primary = true
            )
        )
    ) { }
}
