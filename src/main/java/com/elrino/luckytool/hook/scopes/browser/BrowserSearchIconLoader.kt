/*
 * Produces small icons for browser search entries, keyed by origin, with a bounded in-memory
 * cache. A request first returns a cached icon or a drawn letter placeholder; for an origin it
 * also starts a background download. The downloaded image is shrunk to a thumbnail, encoded as a
 * PNG data URI, and later handed to the queued callbacks on the main thread. Cache entries, their
 * pending flags and callback lists are shared between the caller and worker threads and are only
 * changed while holding the cache's lock. Favicon fetching limits redirects, size and timeouts,
 * and only connects to public addresses.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchIconPolicy.ICON_SIZE
import com.elrino.luckytool.hook.scopes.browser.BrowserSearchIconPolicy.MAX_BYTES
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The executor, main-thread dispatcher, fetcher and clock are constructor parameters, so they can
 * be replaced. The default pool has two daemon threads and a queue of 32, and AbortPolicy makes it
 * throw when that queue is full.
 */
internal class BrowserSearchIconLoader(
  private val executor: Executor = ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, ArrayBlockingQueue(32), {
    Thread(it, "Reborn-search-icon").apply { isDaemon = true }
  }, ThreadPoolExecutor.AbortPolicy()),
  private val dispatch: ((() -> Unit) -> Unit) = { Handler(Looper.getMainLooper()).post(it) },
  private val fetch: (String) -> ByteArray? = ::fetchIcon,
  private val now: () -> Long = { System.currentTimeMillis() },
) {
  data class Icon(val bitmap: Bitmap, val uri: String)
  // pending stays true until complete runs. expires starts at Long.MAX_VALUE, so a placeholder
  // made without an origin never expires.
  private class Entry(var icon: Icon, var pending: Boolean = true, var expires: Long = Long.MAX_VALUE) {
    val callbacks = ArrayList<(Icon) -> Unit>()
  }
  private val cache = LinkedHashMap<String, Entry>(64, 0.75f, true)

  // Returns an icon at once. ready is queued only while a download is still pending, so callers
  // must show the returned icon themselves.
  fun request(origin: String?, label: String, ready: (Icon) -> Unit): Icon {
    if (BrowserGoogleIcon.matches(origin)) return googleIcon
    val key = origin ?: "fallback:${label.take(40)}"
    val entry = synchronized(cache) {
      // A hit counts only if it is still pending or not yet expired. Later callers on a pending
      // entry join its callback list, up to 128 callbacks. The return leaves request from inside
      // the lock.
      cache[key]?.takeIf { it.pending || it.expires > now() }?.let {
        if (it.pending && it.callbacks.size < 128) it.callbacks += ready
        return it.icon
      }
      val entry = Entry(fallback(if (origin == null) label else URI(origin).host.removePrefix("www.")))
      cache[key] = entry
      while (cache.size > 64) cache.remove(cache.keys.first())
      // Without an origin nothing can be fetched, so the placeholder is final.
      if (origin == null) {
        entry.pending = false
        return entry.icon
      }
      entry.callbacks += ready
      entry
    }
    // The placeholder is returned right away; the downloaded icon is delivered through the callbacks.
    try {
      // fetch and decode failures are turned into null, so complete always runs and the entry
      // never stays pending.
      executor.execute {
        complete(
          entry,
          runCatching { fetch(key)?.let { decode(it)?.let(::icon) } }.getOrNull()
        )
      }
    } catch (e: RuntimeException) {
      // A rejected task (a RuntimeException from AbortPolicy) completes the entry with no
      // download, so the placeholder is cached for five minutes.
      complete(entry, null)
    }
    return entry.icon
  }

  // A failure still clears pending, but it expires after 5 minutes instead of 24 hours, so the
  // fetch is retried sooner.
  private fun complete(entry: Entry, downloaded: Icon?) {
    val callbacks: List<(Icon) -> Unit>
    synchronized(cache) {
      if (downloaded != null) entry.icon = downloaded
      entry.pending = false
      entry.expires = now() + if (downloaded != null) {
        TimeUnit.HOURS.toMillis(24)
      } else {
        TimeUnit.MINUTES.toMillis(5)
      }
      // The callbacks are copied and cleared under the lock and then run outside it on the
      // dispatcher. A failing callback is ignored and does not stop the others.
      callbacks = entry.callbacks.toList()
      entry.callbacks.clear()
    }
    dispatch { callbacks.forEach { runCatching { it(entry.icon) } } }
  }

  companion object {
    /**
     * Decoded once on first use and shared by every matching origin. requireNotNull fails if the
     * bundled bytes can't be decoded.
     */
    private val googleIcon by lazy { requireNotNull(decode(BrowserGoogleIcon.bytes())).let(::icon) }
    private val client by lazy {
      OkHttpClient.Builder()
        .cookieJar(CookieJar.NO_COOKIES)
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(2, TimeUnit.SECONDS)
        .callTimeout(4, TimeUnit.SECONDS)
        // Only public addresses may be contacted when fetching favicons.
        .dns(object : Dns {
          // If the lookup leaves no public address, the call fails, which fetchIcon treats as no
          // icon.
          override fun lookup(hostname: String): List<InetAddress> =
            Dns.SYSTEM.lookup(hostname).filter(BrowserSearchIconPolicy::publicAddress)
              .ifEmpty { throw UnknownHostException("Non-public favicon address") }
        })
        .build()
    }

    /**
     * Tries each candidate URL in order and returns the first body that decodes as an image. A 3xx
     * response continues with the Location target, but only if BrowserSearchIconPolicy.redirect
     * returns one.
     */
    private fun fetchIcon(origin: String): ByteArray? {
      for (base in BrowserSearchIconPolicy.candidates(origin)) {
        var url: String? = base
        // Up to three requests per candidate, following validated redirects manually.
        repeat(3) {
          val current = url ?: return@repeat
          val response = runCatching {
            client.newCall(Request.Builder().url(current).header("User-Agent", "RebornSearchIcon/1").header("Accept", "image/*").build()).execute()
          }.getOrNull()
          // Setting url to null makes the remaining repeat rounds for this candidate do nothing.
          if (response == null) {
            url = null
            return@repeat
          }
          val next = response.use {
            if (it.code in 300..399) {
              return@use it.header("Location")?.let { redirect -> BrowserSearchIconPolicy.redirect(origin, current, redirect) }
            }
            if (!it.isSuccessful) return@use null
            val body = it.body
            if (body == null || body.contentLength() > MAX_BYTES) return@use null
            val bytes = body.byteStream().use(::readBounded) ?: return@use null
            // The bitmap is decoded only as a check and then recycled. The raw bytes are returned,
            // and request decodes them again.
            decode(bytes)?.recycle() ?: return@use null
            return bytes
          }
          url = next
        }
      }
      return null
    }

    /**
     * Needed when contentLength is unknown (-1), which passes the size check above. Reading stops
     * and returns null as soon as the total would exceed MAX_BYTES.
     */
    private fun readBounded(stream: InputStream): ByteArray? {
      val out = ByteArrayOutputStream()
      val buffer = ByteArray(8192)
      while (true) {
        val read = stream.read(buffer)
        if (read < 0) return out.toByteArray()
        if (out.size() + read > MAX_BYTES) return null
        out.write(buffer, 0, read)
      }
    }

    private fun icon(bitmap: Bitmap): Icon {
      val out = ByteArrayOutputStream()
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
      return Icon(bitmap, "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
    }

    private fun fallback(label: String): Icon {
      val bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)
      val canvas = Canvas(bitmap)
      // The green channel varies with the label hash from 105 to 136, so each label keeps a stable
      // shade.
      paint.color = Color.rgb(42, 105 + (label.hashCode() and 31), 170)
      canvas.drawCircle(ICON_SIZE / 2f, ICON_SIZE / 2f, ICON_SIZE / 2f - 2, paint)
      paint.color = Color.WHITE
      paint.typeface = Typeface.DEFAULT_BOLD
      paint.textSize = 34f
      paint.textAlign = Paint.Align.CENTER
      val letter = label.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
      // ascent is negative, so subtracting the average of ascent and descent puts the glyph's
      // middle at the circle's center.
      canvas.drawText(letter, ICON_SIZE / 2f, ICON_SIZE / 2f - (paint.ascent() + paint.descent()) / 2f, paint)
      return icon(bitmap)
    }

    /**
     * Reads only the bounds first. When the dimensions are valid, inSampleSize is about the larger
     * side divided by ICON_SIZE, so an image four times ICON_SIZE wide is decoded at quarter size.
     * Otherwise the bytes are parsed as an ICO.
     */
    internal fun decode(bytes: ByteArray): Bitmap? {
      if (bytes.isEmpty() || bytes.size > MAX_BYTES) return null
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
      if (BrowserSearchIconPolicy.validDimensions(bounds.outWidth, bounds.outHeight)) {
        val options = BitmapFactory.Options().apply { inSampleSize = (maxOf(bounds.outWidth, bounds.outHeight) / ICON_SIZE).coerceAtLeast(1) }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return null
        return thumbnail(bitmap)
      }
      return thumbnail(decodeIco(bytes) ?: return null)
    }

    private fun thumbnail(bitmap: Bitmap): Bitmap {
      if (bitmap.width <= ICON_SIZE && bitmap.height <= ICON_SIZE) return bitmap
      val scale = ICON_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
      // Scales so that the larger side equals ICON_SIZE, with each side at least 1, and recycles
      // the source only when a new bitmap was made.
      return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true).also { if (it !== bitmap) bitmap.recycle() }
    }

    private fun u16(bytes: ByteArray, offset: Int) = (bytes[offset].toInt() and 255) or ((bytes[offset + 1].toInt() and 255) shl 8)
    /**
     * Returns a Long, so imageOffset + size below cannot overflow Int. d32 gives the signed Int
     * form used for the BMP header fields.
     */
    private fun u32(bytes: ByteArray, offset: Int) = (0..3).fold(0L) { acc, index -> acc or ((bytes[offset + index].toLong() and 255) shl index * 8) }
    private fun d32(bytes: ByteArray, offset: Int) = (0..3).fold(0) { acc, index -> acc or ((bytes[offset + index].toInt() and 255) shl index * 8) }

    // ICO entries are tried largest first; PNG payloads are decoded directly, others as 24/32-bit BMP with an AND mask.
    private fun decodeIco(bytes: ByteArray): Bitmap? {
      // Needs a reserved zero and type 1, then between 1 and 32 directory entries of 16 bytes
      // each.
      if (bytes.size < 6 || u16(bytes, 0) != 0 || u16(bytes, 2) != 1) return null
      val count = u16(bytes, 4).takeIf { it in 1..32 } ?: return null
      if (6 + count * 16 > bytes.size) return null
      for (entry in (0 until count).sortedByDescending {
        val offset = 6 + it * 16
        val width = bytes[offset].toInt() and 255
        val height = bytes[offset + 1].toInt() and 255
        (if (width == 0) 256 else width) * (if (height == 0) 256 else height)
      }) {
        val offset = 6 + entry * 16
        val size = u32(bytes, offset + 8)
        val imageOffset = u32(bytes, offset + 12)
        // An image must start after the directory, be at least a 40-byte header long, and lie
        // within the file.
        if (imageOffset < 6 + count * 16 || size < 40 || imageOffset + size > bytes.size) continue
        val head = bytes.copyOfRange(imageOffset.toInt(), (imageOffset + size).toInt())
        if (head[0] == 0x89.toByte() && head[1] == 0x50.toByte()) decode(head)?.let { return it }
        else {
          val infoSize = d32(head, 0)
          val w = d32(head, 4)
          val totalH = d32(head, 8)
          // ICO bitmaps store a height that covers both the color rows and the AND mask, so half
          // of it is the image height. The zero at offset 16 means uncompressed.
          val h = totalH / 2
          val bpp = u16(head, 14)
          if (infoSize != 40 || w !in 1..256 || h !in 1..256 || totalH % 2 != 0 || bpp !in setOf(24, 32) || d32(head, 16) != 0) continue
          // Rows are padded to 4 bytes. For example, w=16 at 24 bpp needs 48 bytes per row.
          val rowSize = ((w * bpp + 31) / 32) * 4
          if (infoSize + rowSize * h > head.size) continue
          val pixels = IntArray(w * h)
          var alpha = false
          for (y in 0 until h) for (x in 0 until w) {
            // Rows are stored bottom-up and bytes are in B, G, R order, with alpha fourth at 32
            // bpp.
            val source = infoSize + (h - 1 - y) * rowSize + x * bpp / 8
            val a = if (bpp == 32) head[source + 3].toInt() and 255 else 255
            alpha = alpha || a > 0
            pixels[y * w + x] = Color.argb(a, head[source + 2].toInt() and 255, head[source + 1].toInt() and 255, head[source].toInt() and 255)
          }
          val maskRow = ((w + 31) / 32) * 4
          for (y in 0 until h) for (x in 0 until w) {
            val source = infoSize + rowSize * h + (h - 1 - y) * maskRow + x / 8
            val transparent = source < head.size && head[source].toInt() and (0x80 shr x % 8) != 0
            if (transparent) pixels[y * w + x] = pixels[y * w + x] and 0x00ffffff
            else if (!alpha) pixels[y * w + x] = pixels[y * w + x] or -0x1000000
          }
          return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        }
      }
      return null
    }
  }
}
