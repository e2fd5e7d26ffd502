/*
 * Builds and parses timestamped, tagged layout backups and the text commands that ask the launcher
 * to back up or restore them. A backup is a zip of two UTF-8 JSON entries: buildMetaJson and
 * buildLayoutJson produce the strings, and writeContainer packs them. On the way back,
 * readContainer gives the entry map, and validateContainer or parseContainer check and decode it.
 * The file-name helpers and planEvictions decide which stored backups are kept. Only
 * detectLauncherPackage and sendCommand touch Context; sendCommand rejects any command that
 * parseCommand would not accept before passing it on.
 */
package com.elrino.luckytool.utils

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONObject

/**
 * 桌面布局备份/还原的工具。
 * [detectLauncherPackage] / [sendCommand] 依赖 Context，其余为纯函数。
 */
object LauncherBackupUtils {

    // —— 指令机制常量 ——
    const val KEY_COMMAND = "launcher_backup_command"
    const val ACTION_BACKUP = "backup"
    const val ACTION_RESTORE = "restore"

    // —— 备份文件容器 ——
    const val FILE_SUFFIX = ".ltbackup"
    const val MEDIA_SUBDIR = "launcher_backup"
    const val RELATIVE_DIR = "Download/LuckyTool/launcher_backup"
    /** 备份保留上限（文件数）。 */
    const val MAX_SNAPSHOTS = 20
    const val ENTRY_META = "meta.json"
    const val ENTRY_LAYOUT = "layout.json"
    const val PAYLOAD_VERSION = 1

    /** 需备份/还原的布局表。 */
    val LAYOUT_TABLES = listOf(
        "singledesktopitems",
        "singledesktopitems_draw",
        "singledesktopitems_simple",
        "singledesktopscreens",
        "singledesktopscreens_draw",
        "singledesktopscreens_simple",
    )

    /** Launcher 包名候选，运行时依次探测。 */
    val LAUNCHER_CANDIDATES = listOf(
        "com.android.launcher",
        "com.oplus.launcher",
        "com.oppo.launcher",
    )

    private const val TIME_FORMAT = "yyyyMMdd_HHmmss"
    /** meta.time 的展示格式（区别于文件名紧凑格式 [TIME_FORMAT]）。 */
    private const val META_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    /**
     * parseCommand accepts exactly these actions and rejects any other first field.
     */
    val ACTIONS = listOf(ACTION_BACKUP, ACTION_RESTORE)

    /** 候选文件名（`{时间}_{标签}`，不含后缀）。 */
    fun snapshotName(now: Long, tag: LauncherSnapshotTag): String {
        // Formatted in Locale.US so the stamp is always ASCII digits; the stamp has its own
        // underscore, which is why parseSnapshotName finds the tag by suffix and does not split on
        // '_'.
        val stamp = SimpleDateFormat(TIME_FORMAT, Locale.US).format(Date(now))
        return "${stamp}_${tag.id}"
    }

    /** 候选在磁盘上的完整文件名（stem + [FILE_SUFFIX]）。 */
    fun backupFileName(now: Long, tag: LauncherSnapshotTag): String =
        snapshotName(now, tag) + FILE_SUFFIX

    /** 是否为合法的备份容器文件（按 [FILE_SUFFIX] 识别）。 */
    fun isSnapshotFileName(name: String): Boolean = name.endsWith(FILE_SUFFIX)

    /** 从文件名反解候选；非法或时间解析失败返回 null。 */
    fun parseSnapshotName(name: String?): LauncherSnapshot? {
        // Both a null name and a name that is only the suffix end up empty here and are rejected.
        val base = name?.trim().orEmpty().removeSuffix(FILE_SUFFIX)
        if (base.isEmpty()) return null
        // Tags are tried in enum order and the first id that matches as a suffix wins.
        val tag = LauncherSnapshotTag.entries.firstOrNull { base.endsWith("_${it.id}") } ?: return null
        val stamp = base.removeSuffix("_${tag.id}")
        // A stamp that will not parse throws or gives null, and either case rejects the name.
        val time = runCatching {
            SimpleDateFormat(TIME_FORMAT, Locale.US).parse(stamp)?.time
        }.getOrNull() ?: return null
        return LauncherSnapshot(name = base, tag = tag, timeMillis = time)
    }

    /**
     * 将 (文件名, 文件大小) 批量解析为候选列表，丢弃非法 / 解析失败的条目。
     * 原始文件名去空白后一并保存。
     * 排序：时间倒序（新->旧），同时间按名倒序保证稳定。
     */
    fun parseSnapshotFiles(files: List<Pair<String, Long>>): List<LauncherSnapshot> =
        files.mapNotNull { (name, size) ->
            parseSnapshotName(name)?.let {
                // Rebuilt so the file size and the trimmed original name, with suffix, are kept
                // next to the parsed fields.
                LauncherSnapshot(it.name, it.tag, it.timeMillis, size, name.trim())
            }
        }.sortedWith(
            compareByDescending<LauncherSnapshot> { it.timeMillis }
                .thenByDescending { it.name }
        )

    /**
     * The uri is read back as a single '|'-separated field, so it must not contain '|'.
     */
    fun buildBackupCommand(uri: String, tag: LauncherSnapshotTag, token: String = newToken()): String =
        "${ACTION_BACKUP}|${uri}|${tag.id}|$token"

    fun buildRestoreCommand(uri: String, token: String = newToken()): String =
        "${ACTION_RESTORE}|${uri}|$token"

    /**
     * Epoch millis plus the first 8 characters of a random UUID; the result has no '|', so it
     * survives parseCommand intact.
     */
    fun newToken(): String =
        "${System.currentTimeMillis()}-${java.util.UUID.randomUUID().toString().take(8)}"

    /** 解析指令；非法返回 null。 */
    fun parseCommand(raw: String?): LauncherCommand? {
        val text = raw?.trim().orEmpty()
        if (text.isEmpty()) return null
        // parts is never empty, because split returns at least one element.
        val parts = text.split("|")
        val action = parts[0].trim()
        if (action !in ACTIONS) return null

        return when (action) {
            ACTION_BACKUP -> {
                if (parts.size < 4) return null
                val uri = parts[1].trim()
                val tag = LauncherSnapshotTag.ofId(parts[2].trim()) ?: return null
                // Any fields after the tag are joined back, so "backup|u|id|a|b" gives the token
                // "a|b".
                val token = parts.drop(3).joinToString("|").trim()
                if (uri.isEmpty() || token.isEmpty()) return null
                LauncherCommand(action, uri, tag, token)
            }
            ACTION_RESTORE -> {
                if (parts.size < 3) return null
                val uri = parts[1].trim()
                // Restore has no tag, so the token starts at the third field.
                val token = parts.drop(2).joinToString("|").trim()
                if (uri.isEmpty() || token.isEmpty()) return null
                LauncherCommand(action, uri, null, token)
            }
            else -> null
        }
    }

    /** 同一 token 已处理 -> 视为重复。 */
    fun isDuplicateToken(lastToken: String?, token: String): Boolean =
        !lastToken.isNullOrBlank() && lastToken == token

    /** 构建 meta.json 字符串。 */
    fun buildMetaJson(
        tag: LauncherSnapshotTag,
        time: Long,
        packageName: String,
        model: String,
        rom: String,
        launcherMode: Int,
        tableRows: Map<String, Int>,
        hiddenCount: Int,
        iconIncluded: Boolean = true,
    ): String = JSONObject().apply {
        put("version", PAYLOAD_VERSION)
        put("tag", tag.id)
        // A readable time string; parseContainer keeps it as text and never parses it back.
        put("time", SimpleDateFormat(META_TIME_FORMAT, Locale.US).format(Date(time)))
        put("package", packageName)
        put("model", model)
        put("rom", rom)
        put("launcherMode", launcherMode)
        val rows = JSONObject().apply {
            tableRows.forEach { (k, v) -> put(k, v) }
        }
        put("tableRows", rows)
        put("hiddenCount", hiddenCount)
        put("iconIncluded", iconIncluded)
    }.toString()

    /** 构建 layout.json 字符串。 */
    fun buildLayoutJson(tables: JSONObject, hidden: Map<String, Int>): String =
        JSONObject().apply {
            put("tables", tables)
            val hiddenJson = JSONObject().apply {
                hidden.forEach { (k, v) -> put(k, v) }
            }
            put("hidden", hiddenJson)
        }.toString()

    /** 把 meta + layout 写成 zip 容器（调用方提供输出流）。 */
    fun writeContainer(output: OutputStream, metaJson: String, layoutJson: String) {
        // use also closes the caller's output stream once the zip is finished.
        ZipOutputStream(output).use { zip ->
            zip.putNextEntry(ZipEntry(ENTRY_META))
            zip.write(metaJson.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            zip.putNextEntry(ZipEntry(ENTRY_LAYOUT))
            zip.write(layoutJson.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            zip.finish()
        }
    }

    /** 便捷：直接生成容器字节数组。 */
    fun containerBytes(metaJson: String, layoutJson: String): ByteArray =
        ByteArrayOutputStream().also { writeContainer(it, metaJson, layoutJson) }.toByteArray()

    /** 从容器流读取成 entry->文本 映射；容器损坏返回 null。只认两个预期 entry。 */
    fun readContainer(input: InputStream): Map<String, String>? = runCatching {
        val entries = mutableMapOf<String, String>()
        ZipInputStream(input).use { zip ->
            while (true) {
                // Entries other than meta and layout are skipped; if a name repeats, the later
                // entry replaces the earlier one.
                val e = zip.nextEntry ?: break
                if (e.name == ENTRY_META || e.name == ENTRY_LAYOUT) {
                    entries[e.name] = zip.readBytes().toString(Charsets.UTF_8)
                }
                zip.closeEntry()
            }
        }
        // Any zip or IO error inside runCatching makes the whole result null instead of throwing.
        entries
    }.getOrNull()

    /** 容器缺失（或为空）的必需 entry 名列表。 */
    fun missingEntries(entries: Map<String, String>?): List<String> =
        listOf(ENTRY_META, ENTRY_LAYOUT).filter { entries?.get(it).isNullOrEmpty() }

    /** 解析容器为 [LauncherContainer]；缺失 entry / 版本不匹配 / 解析失败返回 null。 */
    fun parseContainer(entries: Map<String, String>): LauncherContainer? = runCatching {
        // This return exits parseContainer itself, because runCatching is inline.
        if (missingEntries(entries).isNotEmpty()) return null

        val meta = JSONObject(entries.getValue(ENTRY_META))
        // A meta without "version" reads as 0 and so fails the match.
        if (meta.optInt("version") != PAYLOAD_VERSION) return null

        val layout = JSONObject(entries.getValue(ENTRY_LAYOUT))
        // tables is passed on as JSON without checking it against LAYOUT_TABLES.
        val tables = layout.optJSONObject("tables") ?: return null

        val hidden = buildMap {
            val hiddenJson = layout.optJSONObject("hidden")
            // For example, "a#b#10" is kept as package "a#b" with user 10, while "pkg#x" is
            // dropped.
            hiddenJson?.keys()?.forEach { k ->
                // 只保留可解析为「包名#用户ID」的 key。
                if (parseHiddenKey(k) != null) put(k, hiddenJson.optInt(k))
            }
        }

        val rowMap = buildMap {
            meta.optJSONObject("tableRows")?.let { obj ->
                obj.keys().forEach { k -> put(k, obj.optInt(k)) }
            }
        }

        // An unknown or absent tag falls back to MANUAL instead of failing the parse.
        val tagValue = LauncherSnapshotTag.ofId(meta.optString("tag")) ?: LauncherSnapshotTag.MANUAL
        val snapshotMeta = LauncherMeta(
            tag = tagValue,
            time = meta.optString("time"),
            packageName = meta.optString("package"),
            model = meta.optString("model"),
            rom = meta.optString("rom"),
            launcherMode = meta.optInt("launcherMode", -1),
            tableRows = rowMap,
            hiddenCount = meta.optInt("hiddenCount", 0),
            iconIncluded = meta.optBoolean("iconIncluded", true),
        )
        LauncherContainer(snapshotMeta, tables, hidden)
    }.getOrNull()

    /**
     * 容器校验：返回 null 表示合法，否则返回 [LauncherTaskError.INVALID_FILE]
     * （缺失 entry、meta/layout JSON 损坏或 version 不匹配）。
     */
    fun validateContainer(entries: Map<String, String>?): LauncherTaskError? = when {
        missingEntries(entries).isNotEmpty() -> LauncherTaskError.INVALID_FILE
        // entries is non-null here, because a null map makes missingEntries report both names and
        // stops at the branch above.
        parseContainer(entries!!) == null -> LauncherTaskError.INVALID_FILE
        else -> null
    }

    /** 便捷：从容器流校验（null=合法；否则 INVALID_FILE）。 */
    fun validateContainer(input: InputStream): LauncherTaskError? =
        validateContainer(readContainer(input))

    // ---------- 超额清理策略 ----------

    /**
     * 超过 [limit] 个备份时，计算需删除的最旧候选（最多删到 [limit] 个）。
     * 优先删 AUTO 标签；AUTO 不足时再删其余标签。
     * [excluded] 中的候选名永不被删。空/未超限返回空列表。
     */
    fun planEvictions(
        snapshots: List<SnapshotCandidate>,
        limit: Int = MAX_SNAPSHOTS,
        excluded: Set<String> = emptySet(),
    ): List<SnapshotCandidate> {
        if (limit <= 0) return emptyList()
        // excess counts excluded snapshots too, so when many are excluded fewer than excess may be
        // picked.
        val excess = snapshots.size - limit
        if (excess <= 0) return emptyList()

        val candidates = snapshots
            .filterNot { it.name in excluded }
            .sortedWith(compareBy({ it.timeMillis }, { it.name }))
        val auto = candidates.filter { it.tag == LauncherSnapshotTag.AUTO }
        val picked = auto.take(excess).toMutableList()
        if (picked.size < excess) {
            val manual = candidates.filter { it.tag != LauncherSnapshotTag.AUTO }
            // For example, 23 snapshots with limit 20 give excess 3; with only 2 AUTO, both are
            // picked, then the oldest non-AUTO one. The result lists AUTO picks first, not in
            // strict time order.
            picked.addAll(manual.take(excess - picked.size))
        }
        return picked
    }


    // ---------- 隐藏应用（key 形如「包名#用户ID」）----------

    fun hiddenKey(packageName: String, userId: Int): String = "$packageName#$userId"

    /** 解析 key「包名#用户ID」；非法（无 `#` / ID 非数字 / 包名或 ID 为空）返回 null。 */
    fun parseHiddenKey(key: String?): HiddenApp? {
        val text = key?.trim().orEmpty()
        val idx = text.lastIndexOf('#')
        // idx 0 means an empty package, and a trailing '#' means an empty user ID; a missing '#'
        // gives -1 and is also caught by this check.
        if (idx <= 0 || idx == text.length - 1) return null
        val pkg = text.substring(0, idx)
        // Negative IDs such as "pkg#-1" are accepted.
        val user = text.substring(idx + 1).toIntOrNull() ?: return null
        return HiddenApp(pkg, user)
    }

    /**
     * 隐藏应用 prefs xml 是形如 `<int name="包名#用户ID" value="1" />` 的扁平 map。
     * 提取所有可解析的 key->value（解析失败的 entry 跳过）。
     */
    fun parseHiddenPrefsXml(xml: String?): Map<String, Int> {
        val text = xml.orEmpty()
        if (text.isBlank()) return emptyMap()
        val result = linkedMapOf<String, Int>()
        // The regex needs name before value inside the tag; other attribute orders are not
        // matched.
        Regex("""<int\s+name="([^"]+)"\s+value="(-?\d+)"""").findAll(text).forEach { m ->
            val key = m.groupValues[1]
            // Digit runs that overflow Int are skipped; a repeated key keeps its last value, in
            // first-seen order.
            val value = m.groupValues[2].toIntOrNull() ?: return@forEach
            if (parseHiddenKey(key) != null) result[key] = value
        }
        return result
    }

    /** 计算隐藏集差分：快照有而当前无的待恢复，当前有而快照无的待解除，各按包名、用户ID 排序。 */
    fun planHiddenSync(snapshot: Map<String, Int>, current: Map<String, Int>): HiddenSync {
        // Only keys are compared; a key present in both maps with different values lands in
        // neither list.
        val toRestore = snapshot.keys
            .filter { it !in current }
            .mapNotNull { parseHiddenKey(it) }
            .sortedWith(compareBy({ it.packageName }, { it.userId }))
        val toUnhide = current.keys
            .filter { it !in snapshot }
            .mapNotNull { parseHiddenKey(it) }
            .sortedWith(compareBy({ it.packageName }, { it.userId }))
        return HiddenSync(toRestore, toUnhide)
    }

    // ---------- 运行时依赖 ----------

    /** 探测已安装的 Launcher 包名（候选依次 getPackageInfo），没有返回 null。 */
    fun detectLauncherPackage(context: Context): String? {
        val pm = context.packageManager ?: return null
        for (candidate in LAUNCHER_CANDIDATES) {
            // getPackageInfo throws for a package that is not installed, so a successful call
            // means installed; candidates are tried in list order.
            val found = runCatching { pm.getPackageInfo(candidate, 0) }.isSuccess
            if (found) return candidate
        }
        return null
    }

    /** 写指令信箱；launcherPackage 为空则现场探测。写入/校验任一失败返回 false。 */
    fun sendCommand(context: Context, command: String, launcherPackage: String?): Boolean {
        // A non-null launcherPackage is used as given, even an empty string, and no detection is
        // done.
        val pkg = launcherPackage ?: detectLauncherPackage(context) ?: return false
        // Commands are checked with the same parser the receiving side would use, so malformed
        // text is never written.
        if (parseCommand(command) == null) return false
        return runCatching {
            // Any exception thrown by this call is turned into false.
            sendPrefsValue(context, pkg, KEY_COMMAND, command)
            true
        }.getOrElse { false }
    }
}
