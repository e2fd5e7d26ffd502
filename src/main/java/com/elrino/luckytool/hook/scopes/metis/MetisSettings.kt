/*
 * Reads each redirect option from the module's "ModulePrefs" preferences through the hook's
 * PackageParam, freshly on every call. Redirection and the browser-card rule default to off and
 * the other three rules to on. An unset target browser reads as an empty string, which makes
 * decide return null.
 */
package com.elrino.luckytool.hook.scopes.metis

import com.torsazo.yukihookapi.hook.param.PackageParam

object MetisSettings {

    const val KEY_REDIRECT_ENABLED = "metis_redirect_enabled"
    const val KEY_TARGET_BROWSER = "metis_target_browser"
    const val KEY_RULE_PROTOCOL = "metis_rule_protocol"
    const val KEY_RULE_TEXT_SEARCH = "metis_rule_text_search"
    const val KEY_RULE_HEYTAP_HTTP = "metis_rule_heytap_http"
    const val KEY_RULE_BROWSER_CARD = "metis_rule_browser_card"

    fun redirectEnabled(param: PackageParam): Boolean =
        param.preferences("ModulePrefs").getBoolean(KEY_REDIRECT_ENABLED, false)

    /**
     * The value is trimmed, so a whitespace-only setting counts as unset.
     */
    fun targetBrowser(param: PackageParam): String =
        param.preferences("ModulePrefs").getString(KEY_TARGET_BROWSER, "").orEmpty().trim()

    fun ruleProtocol(param: PackageParam): Boolean =
        param.preferences("ModulePrefs").getBoolean(KEY_RULE_PROTOCOL, true)

    fun ruleTextSearch(param: PackageParam): Boolean =
        param.preferences("ModulePrefs").getBoolean(KEY_RULE_TEXT_SEARCH, true)

    fun ruleHeytapHttp(param: PackageParam): Boolean =
        param.preferences("ModulePrefs").getBoolean(KEY_RULE_HEYTAP_HTTP, true)

    fun ruleBrowserCard(param: PackageParam): Boolean =
        param.preferences("ModulePrefs").getBoolean(KEY_RULE_BROWSER_CARD, false)
}
