/*
 * Runs a small HTTP client over HttpURLConnection. get and post capture the full result type and
 * hand it to call, which opens the connection, writes any JSON body and parses the reply on the IO
 * dispatcher. Every call and download passes through read, so each one either gets a success
 * stream or throws IOException.
 */
package org.callalia.android.data.api

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.*
import java.lang.reflect.Type
import java.net.*
import kotlinx.coroutines.*

/** Sends and reads the DTOs as JSON, keeping the session cookie; an error status throws the server's error. */
class CallaliaApi(private val baseUrl: String) {
    val gson = Gson()

    init {
        // A CookieManager is installed only when no handler is set; because the default is
        // process-wide, all instances share the session cookie.
        if (CookieHandler.getDefault() == null) CookieHandler.setDefault(CookieManager())
    }

    // The anonymous TypeToken keeps generic arguments such as List<FriendDto>, which a plain class
    // literal would lose.
    suspend inline fun <reified T> get(path: String): T = call(path, null, object : TypeToken<T>() {}.type)

    // The default empty map is serialized as {}, so a post always sends a body.
    suspend inline fun <reified T> post(path: String, body: Any = emptyMap<String, String>()): T =
        call(path, body, object : TypeToken<T>() {}.type)

    suspend fun <T> call(path: String, body: Any?, type: Type): T = withContext(Dispatchers.IO) {
        read(open(path, body)).reader().use { gson.fromJson(it, type) }
    }

    suspend fun download(path: String, file: File) = withContext(Dispatchers.IO) {
        read(open(path, null)).use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    private fun open(path: String, body: Any?) = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
        setRequestProperty("User-Agent", "${Build.MANUFACTURER} ${Build.MODEL}")
        // A null body means a GET; turning on output makes HttpURLConnection send a POST.
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
    }

    private fun read(connection: HttpURLConnection): InputStream {
        if (connection.responseCode < HttpURLConnection.HTTP_BAD_REQUEST) return connection.inputStream
        // An error body is read only for its error field; when it is absent, the message falls
        // back to the status, such as HTTP 500.
        val answer = connection.errorStream?.reader()?.use { gson.fromJson(it, PasskeyLoginResponse::class.java) }
        throw IOException(answer?.error ?: "HTTP ${connection.responseCode}")
    }
}
