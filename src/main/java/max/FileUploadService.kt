/*
 * Uploads a file as the raw body of an HTTP POST with the octet-stream type, running the blocking
 * call on the IO dispatcher so the calling coroutine's thread is not blocked. Any non-2xx response
 * is turned into an IOException.
 */
package max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Uploads files using an HTTP POST request
 */
internal class FileUploadService(private val httpClient: OkHttpRequestCall)
{
    @Suppress("TooGenericExceptionThrown")
    @Throws(IOException::class)
    suspend fun upload(url: HttpUrl, file: File) {
        val request = Request.Builder()
            .addHeader("Connection", "Keep-Alive")
            .addHeader("User-Agent", "CommPortal Communicator")
            .url(url)
            .post(file.asRequestBody(MEDIA_TYPE_OCTET_STREAM))
            .build()
        val response = withContext(Dispatchers.IO) {
            httpClient.execute(request)
        }
        // use closes the response even when the exception is thrown. For example, a 404 raises
        // "Unsuccessful upload 404, <message>".
        response.use {
            if (!it.isSuccessful) {
                throw IOException("Unsuccessful upload ${it.code}, ${it.message}")
            }
        }
    }

    companion object
    {
        /**
         * The default MIME type to use when attaching files for upload
         */
        val MEDIA_TYPE_OCTET_STREAM: MediaType = "application/octet-stream".toMediaType()
    }
}
