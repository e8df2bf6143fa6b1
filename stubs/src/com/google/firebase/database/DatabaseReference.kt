// Stand-in for com.google.firebase.database.DatabaseReference: a path in the realtime database. A value
// listener polls GET <root>db/<path>.json every 500 ms on a background thread (root =
// ServiceGenerator.apiUrl("https://api.backend.example/")); the answer is a JSON object or null. The first
// answer and every changed one go to onDataChange on the main thread; the first failure (IO error, HTTP
// error status or unreadable JSON) goes once to onCancelled, and polling goes on until the listener is
// removed.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import br.com.telvazo.otto.data.remote.ServiceGenerator
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class DatabaseReference internal constructor(private val path: String) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(FirebaseDatabase.normalize("$path/$pathString"))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Poller(url(), listener).also { POLLERS[listener] = it }.start()
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        POLLERS.remove(listener)?.apply { stopped = true; interrupt() }
    }

    private fun url(): String {
        val root = ServiceGenerator.apiUrl(APP_ROOT)
        val relative = "db/$path.json"
        return HttpUrl.parse(root)?.newBuilder()?.addPathSegments(relative)?.build()?.toString()
            ?: root + relative
    }

    private class Poller(private val url: String, private val listener: ValueEventListener) : Thread("firebase-db-poll") {

        private val mainHandler = Handler(Looper.getMainLooper())
        private var lastBody: String? = null
        private var errorReported = false
        @Volatile var stopped = false

        init {
            isDaemon = true
        }

        override fun run() {
            while (!stopped) {
                poll()
                try {
                    sleep(POLL_INTERVAL_MS)
                } catch (e: InterruptedException) {
                    return
                }
            }
        }

        private fun poll() {
            val body = try {
                CLIENT.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        reportError("HTTP ${response.code()} for $url")
                        return
                    }
                    response.body()?.string() ?: "null"
                }
            } catch (e: Exception) {
                reportError(e.message ?: e.javaClass.name)
                return
            }
            if (body == lastBody) return
            val snapshot = try {
                val element = JsonParser.parseString(body)
                DataSnapshot(if (element.isJsonNull) null else element)
            } catch (e: Exception) {
                reportError("Invalid JSON from $url: ${e.message}")
                return
            }
            lastBody = body
            mainHandler.post { if (!stopped) listener.onDataChange(snapshot) }
        }

        private fun reportError(message: String) {
            if (errorReported) return
            errorReported = true
            mainHandler.post { if (!stopped) listener.onCancelled(DatabaseError(message)) }
        }
    }

    private companion object {
        const val APP_ROOT = "https://api.backend.example/"
        const val POLL_INTERVAL_MS = 500L
        val POLLERS = ConcurrentHashMap<ValueEventListener, Poller>()

        val CLIENT: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
}
