package com.elrino.luckytool.utils

import android.content.Context
import android.util.LruCache
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore

/**
 * Caches rendered app icons per process and renders them off the main thread.
 * Entries are keyed by (densityDpi, size, source).
 */
object AppIconCache {

    private val cache = LruCache<String, Entry>(96)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Limits how many icons are rendered at the same time; cache hits never touch it. */
    private val loadGate = Semaphore(3)

    /** The icon state for a package; `null` until rendered. Shows the default icon on failure. */
    fun state(context: Context, packName: String, size: Int): State<ImageBitmap?> =
        load(context, "app:$packName", size) { appContext ->
            val drawable = try {
                val info = appContext.packageManager.getApplicationInfo(packName, 0)
                info.loadUnbadgedIcon(appContext.packageManager)
            } catch (e: Exception) {
                LogUtils.e("AppIconCache", packName, e.toString())
                appContext.packageManager.defaultActivityIcon
            }
            FunctionIcons.render(appContext, drawable, size).asImageBitmap()
        }

    private fun load(
        context: Context,
        source: String,
        size: Int,
        render: (Context) -> ImageBitmap?,
    ): State<ImageBitmap?> {
        // The key includes density and size so a bitmap rendered for another configuration is not reused.
        val densityDpi = context.resources.configuration.densityDpi
        // For example, 440 dpi, size 48 and package a.b give the key "440:48@app:a.b".
        val key = "$densityDpi:$size@$source"
        // A hit returns the shared state even while its render is still running, so one key starts
        // only one render.
        cache[key]?.let { return it.state }
        val entry = Entry()
        // Stored before launching so a call arriving meanwhile finds it; after a failed render it
        // stays null until evicted.
        cache.put(key, entry)
        // Only the application context reaches the coroutine, so a pending render holds no
        // Activity.
        val appContext = context.applicationContext
        scope.launch {
            loadGate.acquire()
            val icon = try {
                render(appContext)
            } catch (e: Exception) {
                LogUtils.e("AppIconCache", source, e.toString())
                null
            } finally {
                // Released in finally so a throwing render still frees its permit.
                loadGate.release()
            }
            withContext(Dispatchers.Main.immediate) { entry.state.value = icon }
        }
        return entry.state
    }

    private class Entry {
        val state = mutableStateOf<ImageBitmap?>(null)
    }
}
