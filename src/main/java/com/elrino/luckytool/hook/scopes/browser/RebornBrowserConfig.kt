/*
 * Holds the preference keys and mode values for the REBORN browser settings, plus pure helpers
 * that validate and parse what the user types into them. Free-text settings are lines of "name |
 * url". validHttpUrl checks every URL, validSearchTemplate adds the rule of a single %s in the
 * path or query, and entriesError reports the first line that breaks the same rules the parsers
 * quietly skip. Engines come from two built-ins, one custom template and parsed custom lines whose
 * ids are hashes of their templates, so searchEngineById can turn a stored id back into an engine.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * REBORN 浏览器的配置。
 */
object RebornBrowserConfig {
    const val ORIGINAL = "original"
    const val URL = "url"
    const val SHORTCUTS = "shortcuts"
    const val BLANK = "blank"
    const val SEARCH_BAR_HIDDEN = "hidden"
    const val SEARCH_BAR_CUSTOM = "custom"

    const val HOME_MODE = "reborn_browser_home_mode"
    const val HOME_URL = "reborn_browser_home_url"
    const val HOME_SHORTCUTS = "reborn_browser_home_shortcuts"
    const val SEARCH_BAR_MODE = "reborn_browser_search_bar_mode"

    // 搜索栏各搜索引擎开关的 key 前缀，后接引擎 id
    const val SEARCH_BAR_ENGINE_PREFIX = "reborn_browser_search_bar_engine_"
    /**
     * The ids here are the ones nativeSearchBarId returns, and searchBarEngineKey adds the prefix
     * to turn each into a per-engine switch key.
     */
    val nativeSearchBarChoices = listOf(
        "native_baidu" to "百度",
        "native_360" to "360 搜索",
        "native_douyin" to "抖音",
        "native_video" to "影视",
    )
    const val HIDE_MINE_PROMOS = "reborn_browser_hide_mine_promos"
    const val HIDE_BOTTOM_TABS = "reborn_browser_hide_bottom_tabs"
    const val SEARCH_EXTEND = "reborn_browser_search_extend"

    const val SEARCH_PROVIDER = "reborn_browser_search_provider"
    const val SEARCH_PROVIDER_REVISION = "reborn_browser_search_provider_revision"
    const val SEARCH_CUSTOM_NAME = "reborn_browser_search_custom_name"
    const val SEARCH_CUSTOM_URL = "reborn_browser_search_custom_url"
    const val SEARCH_CUSTOM_ENGINES = "reborn_browser_search_custom_engines"
    const val CUSTOM = "custom"
    const val BING = "bing"
    const val GOOGLE = "google"

    data class SearchEngine(val id: String, val label: String, val urlTemplate: String)
    data class Shortcut(val title: String, val url: String)

    /**
     * Each branch tries the key before the label, the 360 label is compared with its spaces
     * removed, and the video entry matches by label only; no match gives null.
     */
    fun nativeSearchBarId(key: String?, label: String?): String? = when {
        key == "baidu" || label == "\u767e\u5ea6" -> "native_baidu"
        key == "360" || label?.replace(" ", "") == "360\u641c\u7d22" -> "native_360"
        key in setOf("douyin", "douyinvideo") || label == "\u6296\u97f3" -> "native_douyin"
        label == "\u5f71\u89c6" -> "native_video"
        else -> null
    }
    fun searchBarEngineKey(id: String) = SEARCH_BAR_ENGINE_PREFIX + id

    /**
     * Built-ins come first, then the single custom engine, which listOfNotNull drops when its
     * template is invalid, then the parsed entries.
     */
    fun availableSearchEngines(
        name: String,
        template: String,
        entries: String,
    ): List<SearchEngine> = listOfNotNull(
        searchEngine(BING, "", ""),
        searchEngine(GOOGLE, "", ""),
        searchEngine(CUSTOM, name, template),
    ) + parseCustomSearchEngines(entries)

    /**
     * The default is kept even when it is not selected, and the stable sort moves it to the front
     * while the rest keep their input order.
     */
    fun searchBarEngines(
        engines: List<SearchEngine>,
        selectedIds: Set<String>,
        defaultId: String,
    ): List<SearchEngine> = engines
        .filter { it.id in selectedIds || it.id == defaultId }
        .sortedBy { if (it.id == defaultId) 0 else 1 }

    // 尚未记录已应用的 key，或与已应用的 key 不同时需要重新整理搜索页
    fun shouldNormalizeSearchPage(
        keys: List<String>,
        appliedKeys: List<String>?,
    ) = appliedKeys == null || keys != appliedKeys

    /**
     * Because the default is placed first, distinctBy keeps it and drops later items with the same
     * key, e.g. items [b, a] with default a give [a, b].
     */
    fun <T> withSearchBarDefault(
        items: List<T>,
        default: T,
        key: (T) -> String,
    ) = listOf(default).plus(items).distinctBy(key)

    // 仅当恰好五项且全部是已知模型时保留第 1、3、5 项，否则返回 null
    fun <T> filterFiveBottomTabs(
        items: List<T>,
        isKnownModel: (T) -> Boolean,
    ): List<T>? {
        // For example [A, B, C, D, E] becomes [A, C, E]; four or six items give null.
        if (items.size != 5 || !items.all(isKnownModel)) return null
        return listOf(items[0], items[2], items[4])
    }

    fun validHttpUrl(input: String): String? {
        // These checks run before trimming, so a trailing newline makes the input invalid even
        // though trim would remove it.
        if (input.length > 2048 || input.any(Char::isISOControl)) return null
        val value = input.trim()
        if (value.isEmpty() || value.any(Char::isWhitespace)) return null
        return try {
            val uri = URI(value)
            val scheme = uri.scheme?.lowercase()
            // The scheme is lowercased so "HTTP" passes, and port -1 means no port was given; a
            // null host, as java.net.URI yields for hosts it cannot parse, is rejected. The
            // trimmed text is returned, not a normalized URI.
            if (scheme !in setOf("https", "http") ||
                uri.host.isNullOrBlank() ||
                uri.rawUserInfo != null ||
                uri.host.length > 253 ||
                uri.port !in -1..65535
            ) return null
            value
        } catch (e: URISyntaxException) {
            null
        }
    }

    /**
     * A line splits at its first '|', so lines starting with '|' or lacking one are skipped.
     * Duplicate URLs keep their first line, and the cap of 24 applies after that.
     */
    fun parseShortcuts(raw: String): List<Shortcut> = raw.lineSequence()
        .mapNotNull { line ->
            val split = line.indexOf('|')
            if (split <= 0) return@mapNotNull null
            val label = line.substring(0, split).trim()
            val url = validHttpUrl(line.substring(split + 1)) ?: return@mapNotNull null
            label.takeIf { it.isNotEmpty() && it.length <= 40 }?.let { Shortcut(it, url) }
        }
        .distinctBy { it.url }
        .take(24)
        .toList()

    /**
     * Matches do not overlap, and "%s%s" counts as 2.
     */
    private fun countPercentS(template: String): Int {
        var count = 0
        var index = 0
        while (true) {
            index = template.indexOf("%s", index)
            if (index < 0) return count
            count++
            index += 2
        }
    }

    fun validSearchTemplate(template: String): String? {
        if (countPercentS(template) != 1) return null
        val value = template.trim()
        // Swaps in a plain word so the template can be checked as an ordinary URL.
        val probe = value.replace("%s", "test")
        if (validHttpUrl(probe) == null) return null
        val uri = URI(probe)
        val pathQueryStart = value.indexOf("://") + 3 + uri.rawAuthority.length
        val placeholder = value.indexOf("%s")
        // A placeholder after '#' is rejected.
        val fragment = value.indexOf('#')
        return value.takeIf {
            placeholder >= pathQueryStart && (fragment < 0 || placeholder <= fragment)
        }
    }

    fun entriesError(raw: String, search: Boolean): String? {
        // Blank lines are skipped but still counted, so reported line numbers match the text box,
        // starting at 1.
        val entries = raw.lines().mapIndexedNotNull { index, line -> if (line.isBlank()) null else index + 1 to line }
        // This counts non-blank lines before any de-duplication, unlike the parsers' cap.
        if (entries.size > 24) return "最多可保存 24 条，请删除多余条目"
        entries.forEach { (line, text) ->
            val split = text.indexOf('|')
            if (split <= 0) return "第 $line 行格式错误：名称 | https://网址"
            val label = text.substring(0, split).trim()
            if (label.isEmpty() || label.length > 40) return "第 $line 行名称须为 1–40 个字符"
            val value = text.substring(split + 1).trim()
            if (search) {
                if (validSearchTemplate(value) == null) {
                    return "第 $line 行搜索地址无效，请在路径或查询参数中填写一个 %s"
                }
            } else if (validHttpUrl(value) == null) {
                return "第 $line 行网址无效，请填写完整 http/https 网址"
            }
        }
        return null
    }

    /**
     * Unknown ids give null. The custom name is trimmed and cut to 32 characters, and a blank name
     * falls back to a default label.
     */
    fun searchEngine(id: String, customName: String, customTemplate: String): SearchEngine? = when (id) {
        BING -> SearchEngine(BING, "Bing", "https://www.bing.com/search?q=%s")
        GOOGLE -> SearchEngine(GOOGLE, "Google", "https://www.google.com/search?q=%s")
        CUSTOM -> validSearchTemplate(customTemplate)?.let {
            val label = customName.trim().take(32).ifBlank { "自定义搜索" }
            SearchEngine(CUSTOM, label, it)
        }
        else -> null
    }

    /**
     * Same line format as parseShortcuts, but with search templates, de-duplicated by template and
     * capped at 24.
     */
    fun parseCustomSearchEngines(raw: String): List<SearchEngine> = raw.lineSequence()
        .mapNotNull { line ->
            val split = line.indexOf('|')
            if (split <= 0) return@mapNotNull null
            val label = line.substring(0, split).trim()
            val template = validSearchTemplate(line.substring(split + 1).trim())
                ?: return@mapNotNull null
            val engineId = customEngineId(template)
            label.takeIf { it.isNotEmpty() && it.length <= 40 }?.let {
                SearchEngine(engineId, it, template)
            }
        }
        .distinctBy { it.urlTemplate }
        .take(24)
        .toList()

    /**
     * 16 bytes give 32 lowercase hex digits, so the same template always yields the same id
     * whatever its label or line position.
     */
    private fun customEngineId(template: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(template.toByteArray())
        return "custom_sha256_" + digest.take(16).joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    /**
     * It tries the built-in and custom ids first, then the SHA-256 ids, then the short
     * String.hashCode form. The entries may be parsed twice, and the result is null if nothing
     * matches.
     */
    fun searchEngineById(
        id: String,
        name: String,
        template: String,
        entries: String,
    ) = searchEngine(id, name, template)
        ?: parseCustomSearchEngines(entries).firstOrNull { it.id == id }
        // 同时匹配短哈希形式的自定义引擎 id
        ?: parseCustomSearchEngines(entries).firstOrNull {
            "custom_${it.urlTemplate.hashCode().toUInt().toString(16)}" == id
        }

    fun searchUrl(engine: SearchEngine, query: String): String {
        // Form encoding turns spaces into '+', e.g. "a b" becomes "a+b".
        val encoded = URLEncoder.encode(query, "UTF-8")
        return engine.urlTemplate.replace("%s", encoded)
    }
}
