package com.melnovio.sdtv

import com.melnovio.sdtv.business.update.fullupdate.FileDownloader
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val apkUrl get() = Backend.shared.url + "download/sdtv.apk"

    class Events : FileDownloader.DownloadListener {
        var completed = 0
        var errors = 0
        override fun onComplete() { completed++ }
        override fun onError() { errors++ }
        override fun onProgress(progress: Int) {}
    }

    @Test
    fun returnsTheBytesWrittenAndResumesWithPartialContent() {
        val whole = URL(apkUrl).readBytes()
        val file = folder.newFile()
        val events = Events()
        assertEquals(whole.size.toLong(), FileDownloader.download(apkUrl, file, false, events))
        assertArrayEquals(whole, file.readBytes())

        file.writeBytes(whole.copyOf(1000))
        assertEquals((whole.size - 1000).toLong(), FileDownloader.download(apkUrl, file, true, events))
        assertArrayEquals(whole, file.readBytes())
        assertEquals(2, events.completed)
    }

    @Test
    fun followsARedirect() {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            exchange.responseHeaders.set("Location", apkUrl)
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        server.start()
        try {
            val file = folder.newFile()
            val size = FileDownloader.download("http://localhost:${server.address.port}/latest", file, false, null)
            assertEquals(file.length(), size)
            assertTrue(size > 0)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFailedStatusReportsAnErrorAndThrows() {
        val events = Events()
        try {
            FileDownloader.download(Backend.shared.url + "download/missing.apk", folder.newFile(), false, events)
            fail()
        } catch (e: Exception) {
            assertEquals(1, events.errors)
            assertEquals(0, events.completed)
        }
    }
}
