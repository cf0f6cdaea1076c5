/*
 * Downloads each added url with OkHttp into saveDirectory, one request at a time. internalAddWork
 * enqueues a call tagged with its path and records it in mapCall. The callback checks the target
 * name, streams the body into a .tmp file and renames that file when done. Progress and results go
 * to the base class's workBegin, processing and workComplete. If a path's entry is missing from
 * mapCall when its transfer ends, the work counts as cancelled.
 */
package m.mifan.acase.core.downloader

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class HttpDownloader(private val saveDirectory: File) : DownloaderDelegate(), Callback {
    private var okHttpClient: OkHttpClient = OkHttpClient.Builder().apply {
        dispatcher(Dispatcher().apply {
            // Only one request runs at a time; further calls wait in the dispatcher queue in the
            // order they were enqueued.
            maxRequests = 1
        })
    }.build()

    /**
     * Maps each path to its call and requested file name; removing an entry here is what marks a
     * work as cancelled in readStream.
     */
    private val mapCall = mutableMapOf<String, Pair<Call, String>>()

    override fun internalAddWork(path: String, fileName: String) {
        // The path rides on the request as its tag, as the library may rewrite the url's text.
        val call = okHttpClient.newCall(Request.Builder().url(path).tag(path).build())
        mapCall[path] = call to fileName
        call.enqueue(this)
    }

    override fun release() {
        super.release()
        mapCall.clear()
        // Cancels queued and running calls alike.
        okHttpClient.dispatcher().cancelAll()
    }

    override fun internalCancelWork(path: String) {
        mapCall.remove(path)?.first?.cancel()
    }

    override fun internalCancelAll() {
        mapCall.clear()
        okHttpClient.dispatcher().cancelAll()
    }

    override fun onFailure(call: Call, e: IOException) {
        // The added path is the key used in mapCall and workList.
        val key = call.request().tag() as String
        workComplete(key, "", false, e)
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        val key = call.request().tag() as String
        val fileName = mapCall[key]?.second ?: ""
        // When no name is given, the last segment of the path is used, so a path ending in
        // /DCIM/a.jpg gives a.jpg.
        val name = if (fileName.isEmpty()) {
            File(key).name
        } else {
            fileName
        }
        // Both the final name and the temporary name must resolve under saveDirectory, so a name
        // such as ../x is refused before any file is written.
        if (!isInSaveDirectory(name) || !isInSaveDirectory("$name.tmp")) {
            response.close()
            workComplete(key, "", false, Exception("file name outside save directory: $name"))
            return
        }
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                val stream = body.byteStream()
                readStream(key, name, stream, body.contentLength())
            } else {
                workComplete(key, "", false, Exception("body == null"))
            }
        } else {
            workComplete(key, "", false, Exception("response.isSuccessful == false"))
        }
        response.close()
    }

    private fun isInSaveDirectory(name: String): Boolean {
        // Walks the canonical parents up from the target: reaching base means the target is
        // inside, and running past the root to null means it is outside. Example: base/a/b.jpg
        // reaches base through base/a, while ../x climbs past base to null.
        return try {
            val base = saveDirectory.canonicalFile
            var parent: File? = File(base, name).canonicalFile.parentFile
            while (parent != null && parent != base) {
                parent = parent.parentFile
            }
            parent != null
        } catch (e: IOException) {
            false
        }
    }

    private fun createTmpFile(name: String) = File(saveDirectory, "$name.tmp")

    private fun File.receivedSuccess(name: String): File {
        val file = File(saveDirectory, name)
        renameTo(file)
        return file
    }

    private fun readStream(path: String, fileName: String, ins: InputStream, length: Long) {
        workBegin(path)
        // Reads in 500 KiB chunks and reports progress after each one; an unknown length of -1
        // makes processing report 0.
        val bs = ByteArray(500 * 1024)
        val file = createTmpFile(fileName)
        var total = 0L
        var temp: Int
        var out: BufferedOutputStream? = null
        var exception: Exception? = null
        try {
            temp = ins.read(bs)
            out = BufferedOutputStream(FileOutputStream(file))
            // read returns -1 at the end of the stream, which ends the loop.
            while (temp > 0) {
                total += temp
                out.write(bs, 0, temp)
                processing(path, total, length)
                temp = ins.read(bs)
            }
        } catch (e: Exception) {
            exception = e
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                // A failed last flush leaves the file short, so it counts as a failed download.
                if (exception == null) exception = e
            }
            // The cancel hooks remove the entry, so a missing entry marks the work as cancelled
            // even when the stream also failed.
            val isCancel = mapCall[path] == null
            // A failed download drops the temporary file, otherwise it is renamed to its final name
            val localPath = if (exception != null) {
                file.delete()
                ""
            } else {
                file.receivedSuccess(fileName).absolutePath
            }
            workComplete(path, localPath, isCancel, exception)
        }
    }
}
