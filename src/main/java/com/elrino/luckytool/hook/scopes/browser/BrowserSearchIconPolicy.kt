/*
 * Holds rules for fetching a search engine's icon. origin reduces a template to an https origin on
 * a dotted, non-local, non-numeric host. candidates gives two icon URLs under that origin.
 * redirect accepts only same-host https targets without user info, query or fragment.
 * publicAddress rejects local, loopback, multicast, unique-local IPv6 and several listed IPv4
 * ranges. validDimensions bounds an icon's width and height.
 */
package com.elrino.luckytool.hook.scopes.browser

import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.Locale

object BrowserSearchIconPolicy {
    /**
     * 262,144 bytes.
     */
    const val MAX_BYTES = 256 * 1024
    const val MAX_DIMENSION = 1024
    const val ICON_SIZE = 64

    /**
     * Any parse failure yields null. The template's own scheme is not kept, so the result is
     * always https.
     */
    fun origin(template: String): String? = try {
        // "%s" is not a valid percent escape, so it is replaced before URI parsing, which would
        // otherwise throw.
        val uri = RebornBrowserConfig.validSearchTemplate(template)
            ?.replace("%s", "probe")
            ?.let(::URI) ?: return null
        val host = uri.host
            ?.lowercase(Locale.ROOT)
            ?.takeIf {
                // Rejects single-label hosts, local names, IPv6 literals and all-digit-and-dot
                // hosts such as 192.168.0.1.
                it.contains('.') && it != "localhost" && !it.endsWith(".localhost") &&
                    !it.endsWith(".local") && !it.contains(':') &&
                    !it.all { c -> c.isDigit() || c == '.' }
            } ?: return null
        // Only the default HTTPS port is accepted
        if (uri.port !in listOf(-1, 443)) return null
        "https://$host"
    } catch (e: Exception) {
        null
    }

    fun candidates(origin: String): List<String> = listOf(
        "$origin/favicon.ico",
        "$origin/apple-touch-icon.png",
    )

    fun redirect(origin: String, from: String, location: String): String? = try {
        val target = URI(from).resolve(location)
        val expected = URI(origin)
        if (
            target.scheme != "https" || target.host == null || !target.host.equals(expected.host, true) ||
            target.port !in listOf(-1, 443) ||
            target.rawUserInfo != null || target.rawQuery != null || target.rawFragment != null ||
            target.toASCIIString().length > 2_048
        ) return null
        target.toASCIIString()
    } catch (e: Exception) {
        null
    }

    @Throws(UnknownHostException::class)
    fun publicAddress(address: InetAddress): Boolean {
        if (address.isAnyLocalAddress || address.isLoopbackAddress || address.isLinkLocalAddress ||
            address.isSiteLocalAddress || address.isMulticastAddress
        ) return false
        val bytes = address.address
        // For non-mapped IPv6, fc00::/7 is rejected: fd12:: has first byte 0xfd, and 0xfd and 0xfe
        // equals 0xfc.
        if (bytes.size == 16) {
            // IPv4-mapped IPv6 addresses are checked as their IPv4 address
            if (bytes.take(10).any { it.toInt() != 0 } ||
                bytes[10].toInt() != -1 || bytes[11].toInt() != -1
            ) return bytes[0].toInt() and 0xfe != 0xfc
            return publicAddress(InetAddress.getByAddress(bytes.copyOfRange(12, 16)))
        }
        // Masking undoes Byte sign extension, so 200 reads as 200 rather than -56.
        val first = bytes[0].toInt() and 0xff
        val second = bytes[1].toInt() and 0xff
        return !(
            first == 0 || first >= 224 || first == 100 && second in 64..127 ||
                first == 198 && second in 18..19
        )
    }

    /**
     * Zero and negative sizes fail. 1024 passes, 1025 does not.
     */
    fun validDimensions(width: Int, height: Int): Boolean =
        width in 1..MAX_DIMENSION && height in 1..MAX_DIMENSION
}
