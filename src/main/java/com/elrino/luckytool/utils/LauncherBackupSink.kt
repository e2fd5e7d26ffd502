/*
 * Writes backup bytes to storage by trying a fixed, ordered list of write methods and returning
 * the first that succeeds. write gets the list from strategies, runs each lambda, records every
 * failure under its method name, and stamps the winning name onto the returned Placement. The
 * three MediaStore methods insert a pending row, stream the bytes, clear the pending flag and read
 * the row back, deleting the row on any failure. The two file methods write straight into an
 * app-specific external directory. The first write call also logs process and media-provider
 * details, guarded by a shared flag.
 */
package com.elrino.luckytool.utils

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.UserHandle
import android.provider.MediaStore
import com.torsazo.yukihookapi.hook.log.YLog
import java.io.File

/**
 * 备份落盘器。
 *
 * 有序回退，自上而下首个写法搞定就不再试余下的：
 *  1. MediaStore 经 Downloads external_primary 投稿（`Download/<子目录>/<文件>`）；
 *  2. MediaStore 经下载卷投稿（`external`）；
 *  3. MediaStore 经 Files external_primary 投稿；
 *  4. 直写外置媒体目录（/sdcard/Android/media/<包>/...）；
 *  5. 直写应用私有目录（/sdcard/Android/data/<包>/files/...）。
 *
 * 任一写法都失败则抛出汇总各写法失败原因的错误。
 */
object LauncherBackupSink {

    private const val TAG = "LauncherBackupSink"

    private const val MIME_TYPE = "application/x-luckytool-backup"

    private const val SNAPSHOT_DIR = "launcher_backup"

    /** 媒体提供方包名，供环境日志定位 */
    private val MEDIA_PROVIDER_PACKAGES = listOf(
        "com.google.android.providers.media.module",
        "com.android.providers.media.module",
        "com.android.providers.media",
    )

    /**
     * Shared across calls; once set, logEnvironment returns at once.
     */
    private var environmentLogged = false

    /**
     * MediaStore methods fill uri and collection, file methods fill only file; where stays empty
     * until write copies in the winning method name.
     */
    data class Placement(
        /** 简短写法标识，来自 [strategies] */
        val where: String = "",
        val uri: Uri? = null,
        val collection: Uri? = null,
        val file: File? = null
    )

    /** 落盘文件名 [displayName] 与字节 [bytes]，按有序回退生效 */
    fun write(context: Context, displayName: String, bytes: ByteArray): Placement {
        logEnvironment(context)
        /**
         * Insertion order matches try order, so the final error lists failures in the order the
         * methods ran.
         */
        val tried = linkedMapOf<String, String>()
        for ((where, action) in strategies(context, displayName, bytes)) {
            // A thrown error becomes null here, which sends the loop on to the next method instead
            // of aborting.
            val placement = runCatching { action() }.getOrElse { error ->
                val message = error.message ?: error.javaClass.simpleName
                tried[where] = "${error.javaClass.simpleName}: $message"
                LogUtils.d(TAG, "write", "写法 $where 失败: $message")
                YLog.debug("$TAG 写法 $where 落盘失败", error)
                null
            }
            if (placement != null) {
                LogUtils.d(TAG, "write", "落盘成功，写法 $where -> ${placement.uri ?: placement.file}")
                return placement.copy(where = where)
            }
        }
        /**
         * Reached only when every method threw; the message reads like name=ExceptionType:
         * message, joined per method.
         */
        error(tried.entries.joinToString("；") { "${it.key}=${it.value}" })
    }

    /** 有序回退写法 */
    private fun strategies(
        context: Context,
        displayName: String,
        bytes: ByteArray
    ): List<Pair<String, () -> Placement>> {
        // These URIs are resolved outside the per-method runCatching, so an exception from these
        // calls escapes write before any method is tried.
        val resolver = context.contentResolver
        val downloads = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val downloadsExternal = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        return buildList {
            add("mediaStore:downloads:external_primary" to {
                mediaStorePlacement(resolver, downloads, displayName, bytes)
            })
            add("mediaStore:downloads:external" to {
                mediaStorePlacement(resolver, downloadsExternal, displayName, bytes)
            })
            add("mediaStore:files:external_primary" to {
                mediaStorePlacement(resolver, files, displayName, bytes)
            })
            add("file:external_media" to {
                // externalMediaDirs may be empty, and then firstOrNull gives null, which
                // filePlacement rejects.
                filePlacement(context.externalMediaDirs?.firstOrNull(), displayName, bytes)
            })
            add("file:external_files" to {
                filePlacement(context.getExternalFilesDir(null), displayName, bytes)
            })
        }
    }

    /**
     * MediaStore 经 [collection] 投稿。
     * 写入后回读所存名与大小加以校验；任一步失败即清理投稿残行。
     */
    private fun mediaStorePlacement(
        resolver: ContentResolver,
        collection: Uri,
        displayName: String,
        bytes: ByteArray
    ): Placement {
        val pending = ContentValues().apply {
            put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayName)
            put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Download/LuckyTool/$SNAPSHOT_DIR/")
            put(MediaStore.Files.FileColumns.MIME_TYPE, MIME_TYPE)
            // The pending flag keeps the row hidden from other apps until the bytes are written
            // and the release update clears it.
            put(MediaStore.Files.FileColumns.IS_PENDING, 1)
        }
        // A null insert throws before the cleanup block, as there is no row yet to delete.
        val uri = resolver.insert(collection, pending)
            ?: error("insert 返回 null")
        return runCatching {
            checkNotNull(resolver.openOutputStream(uri)) { "openOutputStream 返回 null" }
                .use { it.write(bytes) }
            val release = ContentValues().apply { put(MediaStore.Files.FileColumns.IS_PENDING, 0) }
            // Clearing the pending flag must come before the read-back, so the query sees the
            // finished row.
            resolver.update(uri, release, null, null)
            val (storedName, size) = mediaNameAndSize(resolver, uri)
            // mediaNameAndSize reports 0 for any query problem, so an unreadable row also fails
            // this method and triggers cleanup.
            check(size > 0) { "写入后回读大小为 0" }
            // If the provider stored the row under a different name than displayName, the method
            // fails so the next one is tried instead.
            storedName?.takeIf { it != displayName }?.let { error("文件名被改写为 $it") }
        }.onFailure {
            // 删除投稿残行
            runCatching { resolver.delete(uri, null, null) }
                .onFailure { cleanup -> YLog.debug("$TAG 清理投稿残行失败: $uri", cleanup) }
        }.map { Placement(uri = uri, collection = collection) }.getOrThrow()
    }

    private fun filePlacement(root: File?, displayName: String, bytes: ByteArray): Placement {
        root ?: error("目录不可用")
        val dir = File(root, SNAPSHOT_DIR)
        // An existing directory is reused; otherwise a failed mkdirs fails this method.
        if (!dir.isDirectory && !dir.mkdirs()) error("无法创建目录 ${dir.absolutePath}")
        val file = File(dir, displayName)
        // The default stream overwrites any existing file of the same name.
        file.outputStream().use { it.write(bytes) }
        // Compares on-disk length with the byte count; for example 0/1024 means nothing was
        // written and this method fails.
        if (file.length() != bytes.size.toLong()) error("写入长度不一致 ${file.length()}/${bytes.size}")
        return Placement(file = file)
    }

    /** 回读投稿行的 [(文件名, 大小)]；查询异常不抛出，归零以触发回退 */
    private fun mediaNameAndSize(resolver: ContentResolver, uri: Uri): Pair<String?, Long> =
        runCatching {
            resolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE),
                null,
                null,
                null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null to 0L
                (if (cursor.isNull(0)) null else cursor.getString(0)) to
                    (if (cursor.isNull(1)) 0L else cursor.getLong(1))
            } ?: (null to 0L)
        }.getOrDefault(Pair(null, 0L))

    /** 首次落盘时记一次进程身份与媒体环境 */
    private fun logEnvironment(context: Context) {
        if (environmentLogged) return
        // Set before probing, so a failed probe is not retried on later writes.
        environmentLogged = true
        runCatching {
            val pm = context.packageManager
            val mediaProvider = runCatching {
                // The nested runCatching keeps a failed provider lookup from suppressing the rest
                // of the log line.
                pm.resolveContentProvider(MediaStore.AUTHORITY, PackageManager.MATCH_ALL or PackageManager.GET_META_DATA)
            }.getOrNull()
            // Logs the first listed package that resolves, or unresolved if none do.
            val mediaModule = MEDIA_PROVIDER_PACKAGES.firstNotNullOfOrNull {
                runCatching { pm.getPackageInfo(it, 0).packageName }.getOrNull()
            }
            LogUtils.d(
                TAG,
                "logEnvironment",
                "uid=${android.os.Process.myUid()} user=${UserHandle.getUserHandleForUid(android.os.Process.myUid())}" +
                    " pkg=${context.packageName} process=${processName()}" +
                    " mediaProvider=${mediaProvider?.packageName ?: "null"} mediaModule=${mediaModule ?: "unresolved"}" +
                    " storageState=${Environment.getExternalStorageState()}"
            )
        }.onFailure { YLog.debug("$TAG 落盘环境探测失败", it) }
    }

    /**
     * Any throwable from the call yields "?", so building the log line cannot fail here.
     */
    private fun processName(): String = runCatching { Application.getProcessName() }.getOrDefault("?")
}
