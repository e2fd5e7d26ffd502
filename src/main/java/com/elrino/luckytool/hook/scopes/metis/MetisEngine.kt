/*
 * Decides whether an outgoing text intent or a plain Intent should go to the user's chosen
 * browser, and rewrites it if so. rewriteBean and rewriteIntent pull out the source package and
 * the data string. They pass these to decide, which reads the settings and checks the rules in a
 * fixed order. apply then changes the Intent in place. decide returns null, and nothing is
 * touched, when redirection is off, no target browser is set or no rule matches.
 */
package com.elrino.luckytool.hook.scopes.metis

import android.content.Intent
import android.net.Uri
import com.torsazo.yukihookapi.hook.param.PackageParam

object MetisEngine {

    const val RULE_PROTOCOL = "rule1_protocol"
    const val RULE_TEXT_SEARCH = "rule2_text_search"
    const val RULE_HEYTAP_HTTP = "rule3_heytap_http"
    const val RULE_BROWSER_CARD = "rule4_browser_card"

    fun rewriteBean(param: PackageParam, bean: Any?) {
        val reflected = ReflectedTextIntent.of(bean) ?: return
        val intent = reflected.intent() as? Intent
        val decision = decide(param, reflected.packageName(), intent?.dataString, reflected.textType())
            ?: return
        // For a bean, the wrapper's own package name is changed as well, even when it holds no
        // Intent.
        reflected.setPackageName(decision.targetPackage)
        apply(intent, decision)
    }

    fun rewriteIntent(param: PackageParam, intent: Intent?) {
        intent ?: return
        // An explicit package wins over the component's package; both may be null, which decide
        // treats as an empty source.
        val sourcePackage = intent.`package` ?: intent.component?.packageName
        val decision = decide(param, sourcePackage, intent.dataString, null) ?: return
        apply(intent, decision)
    }

    fun decide(param: PackageParam, packageName: String?, data: String?, textType: Int?): Decision? {
        val sourcePackage = packageName.orEmpty().trim()
        val raw = data.orEmpty().trim()
        if (!MetisSettings.redirectEnabled(param)) return null

        val targetPackage = MetisSettings.targetBrowser(param)
        if (targetPackage.isEmpty()) {
            return null
        }

        // If the data is not http(s) or protocol-prefixed, has no "url=" token and is not a
        // search, no rule can match, so return early.
        val protocol = MetisPolicy.isProtocol(raw)
        val http = MetisPolicy.isHttp(raw)
        val urlTokenWithoutScheme = raw.contains("url=", ignoreCase = true)
        val isTextSearch = textType == MetisPolicy.TEXT_TYPE_SEARCH
        if (!protocol && !http && !urlTokenWithoutScheme && !isTextSearch) {
            return null
        }

        if (protocol && MetisSettings.ruleProtocol(param)) {
            val nested = MetisPolicy.extractNestedUrl(raw)
            if (nested != null) return Decision(RULE_PROTOCOL, targetPackage, nested)
        }
        if (isTextSearch && MetisSettings.ruleTextSearch(param)) {
            return Decision(RULE_TEXT_SEARCH, targetPackage)
        }
        if (http && MetisSettings.ruleHeytapHttp(param) &&
            sourcePackage == MetisPolicy.HEYTAP_BROWSER &&
            MetisPolicy.isValidHttpUrl(raw)
        ) {
            return Decision(RULE_HEYTAP_HTTP, targetPackage, raw)
        }
        // A non-empty source that differs from the target is required, so intents already aimed at
        // the target browser are not rewritten.
        if (
            http &&
            MetisSettings.ruleBrowserCard(param) &&
            sourcePackage.isNotEmpty() &&
            sourcePackage != targetPackage &&
            MetisPolicy.isValidHttpUrl(raw)
        ) {
            return Decision(RULE_BROWSER_CARD, targetPackage, raw)
        }
        return null
    }

    fun apply(intent: Intent?, decision: Decision) {
        if (intent == null) {
            return
        }
        // A text-search decision carries no url, so the original action, type and data are kept
        // and only the package changes.
        decision.url?.let { url ->
            intent.type = null
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
        }
        // Component and selector are cleared so that the package alone picks the receiving
        // activity inside the target browser.
        intent.component = null
        intent.selector = null
        intent.`package` = decision.targetPackage
    }

    data class Decision(
        val rule: String,
        val targetPackage: String,
        val url: String? = null
    )
}
