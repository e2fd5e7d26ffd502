/*
 * Stateless string checks that MetisEngine uses to classify a data string and to pull a real
 * http(s) URL out of a protocol link's query. Each function trims its input and treats null as
 * empty.
 */
package com.elrino.luckytool.hook.scopes.metis

import java.net.URI
import java.net.URLDecoder

object MetisPolicy {

    const val TARGET_PACKAGE = "com.oplus.metis"
    const val HEYTAP_BROWSER = "com.heytap.browser"
    const val PROTOCOL_PREFIX = "heytapbrowser:"
    const val TARGET_PROCESS_SUFFIX = ":text_intent"
    const val TEXT_TYPE_SEARCH = 29

    private val URL_PARAM_NAMES = listOf(
        "url", "u", "link", "target",
        "redirect", "redirecturl", "h5url", "jumpurl", "weburl",
        "openurl", "web_url", "open_url",
    )

    fun isHttp(raw: String?): Boolean {
        val value = raw?.trim().orEmpty()
        return value.startsWith("http://", true) || value.startsWith("https://", true)
    }

    fun isProtocol(raw: String?): Boolean {
        val value = raw?.trim().orEmpty()
        return value.startsWith(PROTOCOL_PREFIX, true)
    }

    /**
     * A string that URI cannot parse, or one that has no host (for example "https:/path"), is
     * rejected.
     */
    fun isValidHttpUrl(raw: String?): Boolean {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) {
            return false
        }
        return try {
            val uri = URI(value)
            val scheme = uri.scheme?.lowercase()
            (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Malformed escapes such as "%zz" give null, and extractNestedUrl then skips that pair.
     */
    fun decode(raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) {
            return null
        }
        return try {
            URLDecoder.decode(value, "UTF-8")
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun extractNestedUrl(raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) {
            return null
        }

        // Only the part between the first '?' and any '#' is read; "a?x=1#f" gives "x=1".
        val query = value.substringAfter('?', "").substringBefore('#')
        if (query.isEmpty()) {
            return null
        }

        val params = linkedMapOf<String, String>()
        for (pair in query.split('&')) {
            if (pair.isEmpty()) {
                continue
            }
            // Names are decoded and lowercased, so "URL" and "url" both match URL_PARAM_NAMES.
            val name = decode(pair.substringBefore('='))?.lowercase().orEmpty()
            val encoded = pair.substringAfter('=', "")
            if (encoded.isEmpty()) {
                continue
            }
            // Values may be percent-encoded twice
            val first = decode(encoded) ?: continue
            val second = decode(first) ?: first
            if (isValidHttpUrl(second)) {
                // If a name appears more than once, the later valid value overwrites the earlier
                // one.
                params[name] = second
            } else if (isValidHttpUrl(first)) {
                params[name] = first
            }
        }
        if (params.isEmpty()) {
            return null
        }

        // Known URL parameter names win in list order; otherwise the first valid URL in query
        // order is returned, since linkedMapOf keeps insertion order.
        for (name in URL_PARAM_NAMES) {
            params[name]?.let { return it }
        }
        return params.values.firstOrNull()
    }
}
