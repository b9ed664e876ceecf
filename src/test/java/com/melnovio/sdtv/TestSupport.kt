/*
 * Shared helpers for the Robolectric tests. waitFor drives the main looper while other threads
 * work. Backend runs BackendServer.java in its own JVM on a free port and points AppConfig2 at it.
 * decodeQr reads the app's QR bitmaps with ZXing.
 */
package com.melnovio.sdtv

import android.graphics.Bitmap
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.melnovio.sdtv.deviceid.AppConfig2
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URL

/** Runs the main looper until done() holds, while background work (Rx, the back end) goes on. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling comes first, so a condition that queued work satisfies passes with no sleep at
        // all.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Throws IllegalStateException once the timeout, 10 s by default, has passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The stand-in back end, started as the README says: java stubs/BackendServer.java port [ttl]. */
class Backend(vararg args: String) : AutoCloseable {
    /**
     * Found by opening and closing a ServerSocket on port 0; the server then binds that number for
     * both HTTP and UDP.
     */
    val port = ServerSocket(0).use { it.localPort }
    val url = "http://localhost:$port/"
    /**
     * java runs the single source file directly, with no build step. Extra args follow the port,
     * and the output is discarded.
     */
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/BackendServer.java", "$port", *args)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        waitForPort()
    }

    private fun waitForPort() {
        val end = System.currentTimeMillis() + 30_000
        // Connects every 100 ms until the HTTP listener accepts, for up to 30 s, and fails early
        // if the process has died.
        while (runCatching { Socket("localhost", port).close() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < end) { "back end did not start" }
            Thread.sleep(100)
        }
    }

    /** A call of the phone app's, such as api/qr/scan?unique_code=... */
    fun call(path: String): String = URL(url + path).readText()

    /** Points the app at this back end. */
    fun use(): Backend = apply { AppConfig2.saveDomain(url) }

    override fun close() = process.destroy()

    companion object {
        /** One back end for the tests that need no special one. */
        val shared: Backend by lazy { Backend().also { Runtime.getRuntime().addShutdownHook(Thread(it::close)) } }
    }
}

/** The text of a QR code image, framed in white first, since the app's codes have no margin. */
fun decodeQr(bitmap: Bitmap): String {
    // A 16 px white frame: a 100 px code gives a 132 x 132 buffer, where -1 is opaque white in
    // ARGB. The buffer side comes from the width alone, so bitmaps are expected square.
    val pad = 16
    val width = bitmap.width + 2 * pad
    val pixels = IntArray(width * width) { -1 }
    for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
        pixels[(y + pad) * width + x + pad] = bitmap.getPixel(x, y)
    }
    val source = RGBLuminanceSource(width, width, pixels)
    // PURE_BARCODE tells the reader the image holds only the code, so it skips searching a wider
    // scene.
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
}
