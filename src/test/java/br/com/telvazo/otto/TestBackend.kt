package br.com.telvazo.otto

import android.os.Looper
import backend.BackendServer
import br.com.telvazo.otto.data.local.PreferencesHelper
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * One backend stand-in for the whole run (the app's data sources keep the root they were built
 * with), pointed at by the app's one setting and put back to its seed before each test.
 */
object TestBackend {
    const val CPF = "27538419004"
    const val PASSWORD = "otto1234"
    /** The app's message for a call that finds no server. */
    const val NO_CONNECTION = "Sem conexão com o servidor. Verifique sua internet e tente novamente."

    val server: BackendServer by lazy {
        BackendServer().start().also { System.setProperty("otto.api.root", it.root) }
    }

    fun fresh(): BackendServer = server.also { it.reset() }

    /** Stores a session of the seeded employee as the login screen would. */
    fun signIn(cpf: String = CPF, password: String = PASSWORD) {
        val body = FormBody.Builder().add("cpf", cpf).add("password", password).build()
        val response = OkHttpClient().newCall(Request.Builder()
            .url(server.root + "api/login/signinEmployee").post(body).build()).execute()
        val id = JsonParser.parseString(response.body()!!.string()).asJsonObject["id"].asString
        PreferencesHelper.getInstance().putUserId(id)
        PreferencesHelper.getInstance().sessionCookie = response.header("Set-Cookie")!!.substringBefore(";")
    }

    /** Runs [block] with the stand-in stopped, as with no connection, then starts it again on its port. */
    fun <T> down(block: () -> T): T {
        val port = server.port
        server.stop()
        try {
            return block()
        } finally {
            server.start(port)
        }
    }
}

/** Runs the main looper (where the app's Rx results land) until the condition holds. */
fun idleUntil(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
    // Counted in steps: Robolectric's clock does not move by itself.
    repeat((timeoutMs / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}
