/*
 * Builds, runs and judges a forced package compile with a chosen compiler filter. command
 * validates both inputs and returns an argument list. execute runs that list while a daemon thread
 * drains the merged stdout and stderr into a buffer capped at OUTPUT_LIMIT, all within one
 * deadline. Result.success then applies successful to the exit code, the output and the truncation
 * flag.
 */
package com.elrino.luckytool.service

import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.max

object DexOptCompat {
    const val TIMEOUT_SECONDS = 180L
    const val OUTPUT_LIMIT = 32 * 1024
    /**
     * Dot-separated segments must each start with a letter, so "com.example_1.app" matches but
     * "1app" and "a..b" do not.
     */
    private val packagePattern = Regex("""[A-Za-z][A-Za-z0-9_]*(\.[A-Za-z][A-Za-z0-9_]*)*""")
    private val filterPattern = Regex("""[a-z][a-z0-9-]*""")
    /**
     * Whole words only, in any case, so "Error" fails a run even with exit code 0, while "errors"
     * does not.
     */
    private val failureMarker = Regex("""(?i)\b(failure|failed|error|exception)\b""")

    fun validPackage(packageName: String) = packageName.length in 1..255 && packagePattern.matches(packageName)
    fun command(packageName: String, compilerFilter: String): List<String> {
        require(validPackage(packageName)) { "Invalid package name" }
        require(compilerFilter.length in 1..64 && filterPattern.matches(compilerFilter)) { "Invalid compiler filter" }
        // No shell parses this list, so the validated arguments reach the command unchanged.
        return listOf("/system/bin/cmd", "package", "compile", "-f", "-m", compilerFilter, packageName)
    }
    // Succeeds only on a clean, complete output whose last non-blank line is "Success"
    fun successful(exitCode: Int, output: String, truncated: Boolean = false) =
        !truncated && exitCode == 0 && !failureMarker.containsMatchIn(output) &&
            output.lineSequence().filter(String::isNotBlank).lastOrNull()?.trim() == "Success"
    // Falls back to the ART path when the legacy API is missing at runtime
    fun perform(sdk: Int, legacy: () -> Boolean, art: () -> Boolean): Boolean =
        if (sdk >= 37) art() else try { legacy() } catch (_: NoSuchMethodError) { art() } catch (_: AbstractMethodError) { art() }

    data class Result(val exitCode: Int, val output: String, val truncated: Boolean) {
        val success get() = successful(exitCode, output, truncated)
    }

    fun execute(command: List<String>, timeoutMillis: Long = TIMEOUT_SECONDS * 1000): Result {
        require(timeoutMillis > 0)
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val pool = Executors.newSingleThreadExecutor { Thread(it, "dexopt-output").apply { isDaemon = true } }
        // waitFor and capture.get share this deadline, so the total wait stays near timeoutMillis.
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis)
        val capture = pool.submit(Callable {
            val bytes = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            var retained = 0
            var hidden = false
            process.inputStream.use { input ->
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // With retained 30720 and read 4096, keep is 2048 and hidden becomes true.
                    // Later reads keep nothing, but draining continues so the child never blocks
                    // on a full pipe.
                    val keep = minOf(read, OUTPUT_LIMIT - retained)
                    bytes.write(buffer, 0, keep)
                    retained += keep
                    if (keep < read) hidden = true
                }
            }
            bytes.toString(Charsets.UTF_8.name()) to hidden
        })
        return try {
            process.outputStream.close()
            if (!process.waitFor(max(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS))
                throw TimeoutException("ART compilation timed out")
            // The reader may still be draining after exit. A timeout here throws TimeoutException.
            val (output, truncated) = capture.get(max(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)
            Result(process.exitValue(), output, truncated)
        } finally {
            // This cleanup runs after success, timeout or failure. It kills a stuck child and
            // interrupts the reader thread.
            process.destroyForcibly(); capture.cancel(true); pool.shutdownNow()
        }
    }
}
