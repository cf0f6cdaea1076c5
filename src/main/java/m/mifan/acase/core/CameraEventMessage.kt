/*
 * Opens a TCP connection to a camera endpoint and hands the raw event text it sends to a listener
 * on the main thread. connectTo moves connect onto the IO dispatcher, and connect then reads
 * chunks of up to 500 bytes until the stream ends or disconnect clears the working flag. Each
 * chunk goes to process, which decodes it and posts it to the listener. clean runs in connect's
 * finally block and from disconnect.
 */
package m.mifan.acase.core

import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CameraEventMessage(private val ip: String, private val port: Int, private var eventMessage: EventMessage?) {
    private var socket: Socket? = null
    private var inStream: InputStream? = null

    /**
     * The read loop reads this flag and disconnect clears it from another thread, so it is
     * Volatile; it is only checked between reads.
     */
    @Volatile
    private var working = true

    suspend fun connect() {
        try {
            val s = Socket()
            println("CameraEventMessage:connect")
            s.connect(InetSocketAddress(ip, port), 5000)
            val inputStream = s.getInputStream()
            inStream = inputStream
            val buffer = ByteArray(500)
            var length: Int
            println("CameraEventMessage:read")
            while (working) {
                length = inputStream.read(buffer)
                if (length == -1) {
                    working = false
                    break
                }
                process(buffer, length)
            }
            socket = s
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            clean()
        }
    }

    suspend fun process(buffer: ByteArray, length: Int) {
        // Only the first length bytes are decoded, so leftover bytes from an earlier, longer read
        // in the shared buffer are ignored.
        val line = String(buffer, 0, length, Charsets.UTF_8)
        println("CameraEventMessage:process=$line")
        withContext(Dispatchers.Main) {
            eventMessage?.onEventMessage(line)
        }
    }

    private fun clean() {
        println("CameraEventMessage:clean")
        try {
            inStream?.close()
            socket?.close()
            inStream = null
            socket = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface EventMessage {
        fun onEventMessage(data: String)
    }

    suspend fun connectTo() = withContext(Dispatchers.IO){
        connect()
    }

    fun disconnect() {
        working = false
        // Clearing the listener before clean means any process call still in flight delivers
        // nothing through the safe call.
        eventMessage = null
        clean()
    }
}
