package com.norrotia.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * The Supabase-style backend: auth at /auth/v1, PostgREST at /rest/v1. [url] and [key] are its one
 * setting; the default names the developer's local backend as an emulator reaches it.
 */
object Backend {
    var url = "http://10.0.2.2:54321"
    var key = "local-anon-key"

    private val client = OkHttpClient()

    // One request at a time, in the order made, so a list loaded after a change always shows it.
    private val io = Dispatchers.IO.limitedParallelism(1)

    /** Sends [body] as JSON; a refused request throws with the backend's message. */
    suspend fun call(method: String, path: String, body: JSONObject? = null): String = withContext(io) {
        val request = Request.Builder().url(url + path)
            .header("apikey", key)
            .header("Authorization", "Bearer ${SessionHolder.session?.accessToken ?: key}")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(runCatching { JSONObject(text).getString("message") }.getOrDefault("HTTP ${response.code}"))
            }
            text
        }
    }
}
