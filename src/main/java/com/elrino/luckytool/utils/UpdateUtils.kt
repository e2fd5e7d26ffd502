/*
 * Compose dialogs for an app update, plus a helper that finds the release to offer. UpdateUtils
 * fetches the latest release JSON, lets RebornReleasePolicy pick an asset and judge whether it can
 * install over this build, and turns the result into an UpdateInfo. Separate dialogs show that
 * info as a changelog, list download sources, run the download with live progress, and offer
 * install once a file exists. Every dialog reads LocalUiMode and draws the same content with
 * either the Miuix or the Material components. The caller moves from one dialog to the next
 * through their callbacks.
 */
package com.elrino.luckytool.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.drake.net.Get
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.drake.net.scope.NetCoroutineScope
import com.drake.net.utils.scopeNet
import com.elrino.luckytool.BuildConfig
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.ActionListDialog
import com.elrino.luckytool.ui.compose.components.ChoiceItem
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import io.noties.markwon.Markwon
import java.io.File
import java.net.URL
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/**
 * Shows the release as one Markdown document: a heading and a list of version, download count,
 * size and time, followed by the release body. Only a dismiss from outside the dialog passes
 * through isDev; both buttons call their own actions whatever isDev is.
 */
@Composable
fun UpdateChangelogDialog(
    context: Context,
    info: UpdateUtils.UpdateInfo,
    isDev: Boolean,
    onDismiss: () -> Unit,
    onDownload: () -> Unit
) {
    // The release body is appended after a newline, so its own Markdown continues the document.
    // For example, name "1.2" and code 12 give the heading "# LuckyTool v1.2" and a list entry
    // ending "1.2(12)".
    val changelog =
        "# LuckyTool v${info.name}" +
                "\n- ${stringResource(R.string.version_name)}: ${info.name}(${info.code})" +
                "\n- ${stringResource(R.string.download_count)}: ${info.downloadCount}" +
                "\n- ${stringResource(R.string.file_size)}: ${info.fileSize.formatFileSize()}" +
                "\n- ${stringResource(R.string.update_time)}: ${info.updateTime}" +
                "\n${info.changeLog}"
    // The Markwon instance is keyed on context, so recompositions reuse it instead of building a
    // new renderer each time.
    val markwon = remember(context) { Markwon.create(context) }

    when (LocalUiMode.current) {
        UiMode.Miuix -> {
            OverlayDialog(
                show = true,
                title = stringResource(R.string.check_update_hint),
                // Dismissing from outside is only honoured in dev mode
                onDismissRequest = { if (isDev) onDismiss() }
            ) {
                // Markwon renders into a TextView, so the text is hosted through AndroidView. The
                // update block runs again on each recomposition and resets the Markdown. This
                // branch caps the height at 360dp and scrolls inside it; the Material branch
                // scrolls with no cap.
                AndroidView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState()),
                    factory = { ctx -> TextView(ctx) },
                    update = { tv ->
                        tv.setTextIsSelectable(true)
                        markwon.setMarkdown(tv, changelog)
                    }
                )
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Hands downloadPage to whichever activity handles ACTION_VIEW. The dialog is
                    // not closed here, so it is still shown when the user comes back.
                    TextButton(
                        text = stringResource(R.string.go_download_page),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(info.downloadPage)
                                )
                            )
                        }
                    )
                    Spacer(Modifier.width(20.dp))
                    // Only calls onDownload; whether this dialog closes is up to the caller.
                    TextButton(
                        text = stringResource(R.string.direct_update),
                        colors = ButtonDefaults.textButtonColorsPrimary(),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            onDownload()
                        }
                    )
                }
            }
        }
        UiMode.Material -> {
            // The Material layout puts the same two actions in its slots: direct update is the
            // confirm button and the download page is the dismiss button.
            AlertDialog(
                onDismissRequest = { if (isDev) onDismiss() },
                confirmButton = {
                    androidx.compose.material3.TextButton(
                        onClick = {
                            onDownload()
                        }
                    ) { androidx.compose.material3.Text(stringResource(R.string.direct_update)) }
                },
                dismissButton = {
                    androidx.compose.material3.TextButton(
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(info.downloadPage)
                                )
                            )
                        }
                    ) { androidx.compose.material3.Text(stringResource(R.string.go_download_page)) }
                },
                title = {
                    androidx.compose.material3.Text(stringResource(R.string.check_update_hint))
                },
                text = {
                    AndroidView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        factory = { ctx -> TextView(ctx) },
                        update = { tv ->
                            tv.setTextIsSelectable(true)
                            markwon.setMarkdown(tv, changelog)
                        }
                    )
                }
            )
        }
    }
}

/**
 * Lists the sources from downloadSources as choices. Each choice keeps the URL as its key and the
 * label as its title, so onSelect receives the URL to download.
 */
@Composable
fun UpdateDownloadSourceDialog(
    context: Context,
    downloadUrl: String,
    isDev: Boolean,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // Keyed on downloadUrl, so the list is built once per URL. The UpdateUtils created here reads
    // the api system property at that moment.
    val sources = remember(downloadUrl) { UpdateUtils(context).downloadSources(downloadUrl) }
    ActionListDialog(
        title = stringResource(R.string.select_download_source),
        items = sources.map { ChoiceItem(title = it.second, key = it.first) },
        onDismiss = { if (isDev) onDismiss() },
        onSelect = { item -> onSelect(item.key) }
    )
}

/**
 * Shown once an APK file exists: it shows the file name and size and lets the user install it or
 * download it again. As in the changelog dialog, a dismiss from outside goes through only when
 * isDev is set.
 */
@Composable
fun UpdateDownloadedDialog(
    context: Context,
    apkFile: File,
    isDev: Boolean,
    onDismiss: () -> Unit,
    onDownloadAgain: () -> Unit,
    onInstall: () -> Unit
) {
    // The size is turned into a Float so it goes through the same formatFileSize as
    // UpdateInfo.fileSize. It is read again on every recomposition.
    val size = FileUtils.getFileSize(apkFile).toFloat().formatFileSize()

    when (LocalUiMode.current) {
        UiMode.Miuix -> {
            OverlayDialog(
                show = true,
                title = stringResource(R.string.downloaded),
                onDismissRequest = { if (isDev) onDismiss() }
            ) {
                Text(
                    text = "${apkFile.name}\n$size",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        text = stringResource(R.string.download_again),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            onDownloadAgain()
                        }
                    )
                    Spacer(Modifier.width(20.dp))
                    TextButton(
                        text = stringResource(R.string.install),
                        colors = ButtonDefaults.textButtonColorsPrimary(),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            onInstall()
                        }
                    )
                }
            }
        }
        UiMode.Material -> {
            AlertDialog(
                onDismissRequest = { if (isDev) onDismiss() },
                confirmButton = {
                    androidx.compose.material3.TextButton(
                        onClick = {
                            onInstall()
                        }
                    ) { androidx.compose.material3.Text(stringResource(R.string.install)) }
                },
                dismissButton = {
                    androidx.compose.material3.TextButton(
                        onClick = {
                            onDownloadAgain()
                        }
                    ) { androidx.compose.material3.Text(stringResource(R.string.download_again)) }
                },
                title = {
                    androidx.compose.material3.Text(stringResource(R.string.downloaded))
                },
                text = {
                    androidx.compose.material3.Text(text = "${apkFile.name}\n$size")
                }
            )
        }
    }
}

/**
 * Downloads url into apkFile and shows progress text until the download finishes or the user
 * cancels; either way it ends by calling onDismiss. A dismiss from outside the dialog is ignored
 * in both layouts, even in dev mode, so the cancel button is the only way out by hand.
 */
@Composable
fun UpdateDownloadProgressDialog(
    context: Context,
    apkFile: File,
    url: String,
    onDismiss: () -> Unit
) {
    // Starts empty, so the body has no text until the first progress callback fires.
    val progressValue = remember { mutableStateOf("") }
    // Holds the running Net scope. It is shared by the cancel buttons and the dispose handler.
    val scopeRef = remember { mutableStateOf<NetCoroutineScope?>(null) }
    // The labels are resolved here because stringResource is composable and cannot be called from
    // the non-composable progress callback.
    val downloadProgressText = stringResource(R.string.download_progress)
    val downloadSpeedText = stringResource(R.string.download_speed)
    val remainSizeText = stringResource(R.string.remain_size)
    val downloadedText = stringResource(R.string.downloaded)
    val usedTimeText = stringResource(R.string.used_time)
    val remainTimeText = stringResource(R.string.remain_time)

    // Download runs in its own Net scope, kept so the cancel button can stop it
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts the download only once per composition of the dialog.
        // scopeNet returns its scope at once, so scopeRef is set before the download ends.
        scopeRef.value = scopeNet {
            Get<File>(url) {
                // The download folder is set only when apkFile has a parent; the file name is
                // always taken from apkFile.
                apkFile.parentFile?.let { setDownloadDir(it) }
                setDownloadFileName(apkFile.name)
                addDownloadListener(object : ProgressListener() {
                    override fun onProgress(p: Progress) {
                        // trimIndent strips the shared indentation of the template, giving four
                        // lines: percent, speed, remaining size, and one line joining downloaded
                        // size, used time and remaining time.
                        progressValue.value = """
                            $downloadProgressText: ${p.progress()}%
                            $downloadSpeedText: ${p.speedSize()}/s
                            $remainSizeText: ${p.remainSize()}
                            $downloadedText: ${p.currentSize()} | $usedTimeText: ${p.useTime()} | $remainTimeText: ${p.remainTime()}
                        """.trimIndent()
                    }
                })
            }.await()
            // Runs only after await returns, that is, after the download succeeds. A cancelled or
            // failed download stops the scope before this line is reached.
            onDismiss()
        }
    }
    // The download stops when the dialog leaves composition, so no stale download or onDismiss
    // outlives it.
    DisposableEffect(Unit) { onDispose { scopeRef.value?.cancel() } }

    when (LocalUiMode.current) {
        UiMode.Miuix -> {
            OverlayDialog(
                show = true,
                title = stringResource(R.string.downloading),
                onDismissRequest = {}
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = progressValue.value)
                    // Cancels the scope first so the download stops, then deletes the partial
                    // file, then closes the dialog.
                    TextButton(
                        text = stringResource(R.string.cancel_button),
                        onClick = {
                            scopeRef.value?.cancel()
                            apkFile.delete()
                            onDismiss()
                        }
                    )
                }
            }
        }
        UiMode.Material -> {
            // The confirm slot is empty on purpose: the only action, cancel, sits inside the text
            // slot under the progress text.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {},
                title = {
                    androidx.compose.material3.Text(stringResource(R.string.downloading))
                },
                text = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        androidx.compose.material3.Text(text = progressValue.value)
                        androidx.compose.material3.TextButton(
                            onClick = {
                                scopeRef.value?.cancel()
                                apkFile.delete()
                                onDismiss()
                            }
                        ) { androidx.compose.material3.Text(stringResource(R.string.cancel_button)) }
                    }
                }
            )
        }
    }
}

/**
 * 检查更新：从发布接口取最新发布，由 [RebornReleasePolicy] 判断是否为本应用可安装的新版本。
 * The API is the system property [API_PROPERTY] when set (a release server on this machine), else
 * [RebornReleasePolicy.API].
 */
class UpdateUtils(private val context: Context) {

    /** The release as the update dialogs show it. */
    data class UpdateInfo(
        val name: String,
        val code: Int,
        val downloadCount: Long,
        val fileSize: Float,
        val updateTime: String,
        val changeLog: String,
        val downloadPage: String,
        val downloadUrl: String,
    )

    /**
     * Read on every access, so changing the system property takes effect at once. A blank value
     * falls back to RebornReleasePolicy.API, the same as an unset one.
     */
    val api: String
        get() = System.getProperty(API_PROPERTY)?.takeIf { it.isNotBlank() } ?: RebornReleasePolicy.API

    /**
     * The latest release when it is newer than this build and installable over it, else null.
     * Network and decoding failures are thrown to the caller.
     */
    suspend fun checkUpdate(): UpdateInfo? {
        // Get returns a deferred request inside coroutineScope, and await rethrows any network
        // failure to the caller.
        val json = coroutineScope { Get<String>(api).await() }
        return parseRelease(json)
    }

    /** Judges one release JSON (GitHub's "latest release" shape) through [RebornReleasePolicy]. */
    fun parseRelease(json: String): UpdateInfo? {
        // JSONObject throws on malformed text, and getString throws when tag_name is missing. A
        // missing assets array counts as an empty one.
        val release = JSONObject(json)
        val assets = release.optJSONArray("assets") ?: JSONArray()
        val tag = release.getString("tag_name")
        // When select finds no usable release or asset, the method returns null and skips the
        // version check.
        val selected = RebornReleasePolicy.select(
            tag = tag,
            page = release.optString("html_url"),
            draft = release.optBoolean("draft"),
            prerelease = release.optBoolean("prerelease"),
            assets = (0 until assets.length()).map { i ->
                val asset = assets.getJSONObject(i)
                // A missing asset field becomes an empty string or 0 through the opt getters
                // rather than an exception.
                RebornReleasePolicy.Asset(
                    name = asset.optString("name"),
                    url = asset.optString("browser_download_url"),
                    size = asset.optLong("size"),
                    downloads = asset.optLong("download_count"),
                )
            },
        ) ?: return null
        // The candidate is dropped unless the policy accepts its code against this build's
        // application id and version code. Both codes are widened to Long.
        if (!RebornReleasePolicy.installable(
                BuildConfig.APPLICATION_ID,
                selected.code.toLong(),
                BuildConfig.VERSION_CODE.toLong()
            )
        ) return null
        // removePrefix strips only one leading "v": "v1.2.0" becomes "1.2.0". downloadPage uses
        // getString, so a selected release without html_url throws here instead of returning null.
        return UpdateInfo(
            name = tag.removePrefix("v"),
            code = selected.code,
            downloadCount = selected.asset.downloads,
            fileSize = selected.asset.size.toFloat(),
            updateTime = release.optString("published_at"),
            changeLog = release.optString("body"),
            downloadPage = release.getString("html_url"),
            downloadUrl = selected.asset.url,
        )
    }

    /**
     * Where [url] can be downloaded from: pairs of (url, title). A release server set through
     * [API_PROPERTY] serves the asset under the same path, so it is offered too.
     */
    fun downloadSources(url: String): List<Pair<String, String>> {
        // The original URL always comes first and is labelled "GitHub".
        val sources = arrayListOf(url to "GitHub")
        // An alternative source is added only when the API is overridden through the system
        // property.
        if (api != RebornReleasePolicy.API) {
            val host = URL(api)
            sources += URL(host.protocol, host.host, host.port, URL(url).path).toString() to host.authority
        }
        return sources
    }

    /** The file the APK of [info] is downloaded to. */
    fun apkFile(info: UpdateInfo): File =
        File(File(context.cacheDir, "update"), info.downloadUrl.substringAfterLast('/'))

    /**
     * The key is read by the api property on each access.
     */
    companion object {
        /** System property naming the release API, e.g. a local release server's. */
        const val API_PROPERTY = "luckytool.update.api"
    }
}
