/*
 * Checks these camera-layer rules one by one, each test standing alone. The two network tests
 * answer from a loopback ServerSocket: a background thread does so for HttpProtocol, and the test
 * thread itself does so for SocketHelper.
 */
package m.mifan.acase.core

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The camera layer's own rules: the placeholder case, media order, HTTP and socket helpers. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * Port 0 lets the system choose a free port. The 5000 ms timeout makes accept throw
     * SocketTimeoutException rather than wait forever.
     */
    private fun loopbackServer() = ServerSocket(0, 5, InetAddress.getLoopbackAddress()).apply { soTimeout = 5000 }

    @Test
    fun withNoCameraMatchedThereAreNoFiles() = runBlocking {
        CaseManager.setCaseInstance(Chip.None)
        // With Chip.None set as the case, page 1 at offset 0 holds no media.
        assertTrue(CaseManager.activeCase.getMediaFiles(1, 0).isEmpty())
    }

    @Test
    fun mediaOrderFollowsTheDateAcrossMonths() {
        val older = Media().apply { date = 1_600_000_000_000L }
        // Thirty days, or 2,592,000,000 ms, later, so the dates fall in different months; sorting
        // must still put older first.
        val newer = Media().apply { date = older.date + 30L * 24 * 3600 * 1000 }
        assertEquals(listOf(older, newer), listOf(newer, older).sorted())
    }

    @Test
    fun aConverterThatFailsFailsTheRequest() {
        val server = loopbackServer()
        thread {
            server.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // Skips the request's header lines up to the blank line that ends them, then
                // answers.
                while (request.readLine().isNotEmpty()) Unit
                // Content-Length 2 covers exactly the body "hi", which is what the converter
                // receives.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nhi".toByteArray())
            }
        }
        val reply = HttpProtocol().getAsync("http://${server.inetAddress.hostAddress}:${server.localPort}/", null,
            object : HttpProtocol.Converter<String> {
                override fun onConvert(content: String?): String = throw IllegalStateException("unreadable $content")
            })
        // The converter's exception comes out of await and is kept by runCatching; withTimeout
        // ends the wait after 5000 ms.
        val error = runBlocking { withTimeout(5000) { runCatching { reply.await() }.exceptionOrNull() } }
        assertEquals("unreadable hi", error?.message)
        server.close()
    }

    @Test
    fun aSocketTheServerClosedConnectsAgain() {
        val server = loopbackServer()
        val connected = Semaphore(0)
        val disconnected = CountDownLatch(1)
        val socket = SocketHelper(server.inetAddress.hostAddress, server.localPort, 2000)
        socket.addSocketListener(object : SocketHelper.SocketListener {
            override fun onConnectFail() {}
            override fun onConnected() = connected.release()
            override fun onReadData(result: String) {}
            override fun onDisconnect() = disconnected.countDown()
        })
        socket.startSocket()
        server.accept().close()
        // Closing the accepted socket from the server side must lead SocketHelper to report
        // onDisconnect.
        assertTrue(disconnected.await(5, TimeUnit.SECONDS))
        socket.startSocket()
        server.accept().close()
        // Two permits are needed, one onConnected for each startSocket, so the second start must
        // connect again.
        assertTrue(connected.tryAcquire(2, 5, TimeUnit.SECONDS))
        socket.close()
        server.close()
    }
}
