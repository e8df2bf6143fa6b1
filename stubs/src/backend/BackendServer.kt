// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 serving the REST API the app calls
// (https://api.backend.example/ -> <root>, so /api/<area>/<endpoint>), the template's posts
// (https://jsonplaceholder.typicode.com/ -> <root>jsonplaceholder/), the realtime-database nodes the
// Firebase stand-in polls (GET /db/<path>.json) and the uploaded files (GET /files/<name>).
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer(seed: File = File("stubs/seed.json")) {
    private val seedFile = seed
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var api: Api

    /** The in-memory state, loaded from the seed by start(). */
    lateinit var state: State
        private set

    val port: Int get() = http?.address?.port ?: throw IllegalStateException("BackendServer is not started")
    val root: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): BackendServer {
        check(http == null) { "BackendServer is already started" }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http = server
        state = State.load(seedFile, root)
        api = Api(state)
        executor = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    /** Drops every change: the state is loaded from the seed again. */
    fun reset() {
        state = State.load(seedFile, root)
        api = Api(state)
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val req = Req.from(ex)
            synchronized(state) { route(req) }
        } catch (e: ApiError) {
            Resp.json(e.code, mapOf("err" to e.err, "message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Resp.json(500, mapOf("err" to "internal_error", "message" to "Erro interno: ${e.message}"))
        }
        try {
            send(ex, resp)
        } finally {
            ex.close()
        }
    }

    private fun route(r: Req): Resp {
        val path = r.path
        when {
            path.startsWith("/api/") -> {
                val endpoint = path.removePrefix("/api/").trimEnd('/')
                val route = api.routes["${r.method} $endpoint"]
                    ?: throw if (api.routes.keys.any { it.substringAfter(" ") == endpoint }) ApiError(405, "method_not_allowed", "Método não permitido")
                    else notFound("Endpoint não encontrado: $endpoint")
                r.employee = r.cookie(SESSION_COOKIE)?.let { state.employee(state.sessions[it]) }
                if (!route.open && r.employee == null) throw unauthorized()
                val result = route.handler(r)
                return result as? Resp ?: Resp.json(200, result)
            }
            r.method != "GET" -> {}
            path == "/jsonplaceholder/posts" -> return Resp.json(200, state.posts)
            path.startsWith("/db/") && path.endsWith(".json") -> {
                // Firebase REST style: the node at the path, or null
                var node: JsonElement = JsonObject().apply { add("Otto_chat", gson.toJsonTree(state.chats)) }
                path.removePrefix("/db/").removeSuffix(".json").split("/").filter { it.isNotEmpty() }.forEach {
                    node = (node as? JsonObject)?.get(it) ?: JsonNull.INSTANCE
                }
                return Resp.json(200, if (node is JsonObject && (node as JsonObject).size() == 0) JsonNull.INSTANCE else node)
            }
            path.startsWith("/files/") -> {
                val file = state.files[path.removePrefix("/files/")] ?: throw notFound("Arquivo não encontrado")
                return Resp(200, file.contentType, file.bytes)
            }
        }
        throw notFound("Endpoint não encontrado: $path")
    }
}

/** Starts the stand-in on args[0] (default 8080), with the seed file args[1] (default stubs/seed.json), and prints its root. */
fun main(args: Array<String>) {
    val server = BackendServer(File(args.getOrNull(1) ?: "stubs/seed.json")).start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println(server.root)
}
