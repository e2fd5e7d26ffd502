package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.scopes.ScopePageAction
import com.elrino.luckytool.ui.compose.scopes.ScopePageSpec

@Suppress("unused")
object HideAppIntentPage {
    /**
     * Each key here is paired with the string resource of the same name in spec.actions.
     */
    const val ACTION_SELECT_SHARE = "select_all_share_intent"
    const val ACTION_SELECT_TEXT = "select_all_text_intent"
    const val ACTION_SELECT_OPEN = "select_all_open_intent"
    const val ACTION_SELECT_BROWSER = "select_all_browser_intent"
    const val ACTION_CLEAR_ALL = "clear_all_data"

    /**
     * The empty packageName and empty scopes give this page no target app, and requireRoot is
     * false. Refresh does nothing while hideAppIntentRefresh is null.
     */
    val spec =
        ScopePageSpec(
            page = "hide_app_intent",
            prefsName = "IntentPrefs",
            packageName = "",
            scopes = emptyArray(),
            requireRoot = false,
            hasModulePref = true,
            refresh = {
                hideAppIntentRefresh?.invoke()
            },
            content = { HideAppIntentBody() },
            actions =
                listOf(
                    ScopePageAction(
                        key = ACTION_SELECT_SHARE,
                        titleRes = R.string.select_all_share_intent,
                    ),
                    ScopePageAction(
                        key = ACTION_SELECT_TEXT,
                        titleRes = R.string.select_all_text_intent,
                    ),
                    ScopePageAction(
                        key = ACTION_SELECT_OPEN,
                        titleRes = R.string.select_all_open_intent,
                    ),
                    ScopePageAction(
                        key = ACTION_SELECT_BROWSER,
                        titleRes = R.string.select_all_browser_intent,
                    ),
                    ScopePageAction(
                        key = ACTION_CLEAR_ALL,
                        titleRes = R.string.clear_all_data,
                    ),
                ),
        ) {}
}
