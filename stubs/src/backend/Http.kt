// Stand-in for the app's backend: HTTP helpers (request parsing in the forms Retrofit sends them:
// query values, form-urlencoded fields, multipart/form-data parts, JSON bodies; cookies; JSON answers).
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

const val SESSION_COOKIE = "otto_session"

/** An error answer: HTTP [code] with the JSON body {"err": err, "message": message} that ErrorBodyResponse reads. */
class ApiError(val code: Int, val err: String, override val message: String) : Exception(message)

fun badRequest(message: String) = ApiError(400, "bad_request", message)
fun unauthorized() = ApiError(401, "unauthorized", "Sessão expirada. Faça login novamente.")
fun notFound(message: String) = ApiError(404, "not_found", message)
fun conflict(message: String) = ApiError(409, "conflict", message)

class Resp(val code: Int, val contentType: String, val bytes: ByteArray, val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun json(code: Int, body: Any?, headers: Map<String, String> = emptyMap()) =
            Resp(code, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8), headers)
    }
}

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, List<String>>, val body: ByteArray) {
    /** The employee of the session cookie, when there is a valid one. */
    var employee: Employee? = null

    private val contentType = header("Content-Type") ?: ""
    val form: Map<String, String> = if (contentType.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(String(body, Charsets.UTF_8)) else emptyMap()
    val parts: List<Part> = if (contentType.startsWith("multipart/")) parseMultipart(body, contentType) else emptyList()

    fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.joinToString("; ")

    fun cookie(name: String) = header("Cookie")?.let { Regex("(?:^|[;,\\s])$name=([^;,\\s]+)").find(it)?.groupValues?.get(1) }

    fun json(): JsonObject = try {
        gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()
    } catch (e: Exception) {
        throw badRequest("JSON inválido")
    }

    /** A value from the form fields, the query or a text part, in that order. */
    fun param(name: String): String? = form[name] ?: query[name] ?: parts.firstOrNull { it.name == name && it.filename == null }?.text

    fun need(name: String): String = param(name)?.takeIf { it.isNotBlank() } ?: throw badRequest("Campo obrigatório: $name")

    fun int(name: String): Int = need(name).trim().toIntOrNull() ?: throw badRequest("Valor inválido: $name")

    /** The file part called [name], else the only/first file part. */
    fun file(name: String): Part = (parts.firstOrNull { it.name == name && it.filename != null } ?: parts.firstOrNull { it.filename != null })
        ?.takeIf { it.bytes.isNotEmpty() } ?: throw badRequest("Arquivo não enviado: $name")

    companion object {
        fun from(ex: HttpExchange) = Req(
            ex.requestMethod.uppercase(), ex.requestURI.path, parseUrlEncoded(ex.requestURI.rawQuery ?: ""),
            ex.requestHeaders, ex.requestBody.use { it.readBytes() })
    }
}

fun parseUrlEncoded(text: String): Map<String, String> = text.split("&").filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
}

/** multipart/form-data: parts between "--boundary" lines, each with its headers, a blank line and the bytes. */
fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.split(";").map { it.trim() }.firstOrNull { it.startsWith("boundary=") }
        ?.substringAfter("=")?.trim('"') ?: throw badRequest("multipart sem boundary")
    val first = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val separator = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    val blankLine = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, first, 0).takeIf { it >= 0 }?.plus(first.size) ?: return parts
    while (pos + 2 <= body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
        val start = pos + 2 // the CRLF after the boundary
        val end = indexOf(body, separator, start).takeIf { it >= 0 } ?: break
        val headerEnd = indexOf(body, blankLine, start).takeIf { it in start until end } ?: break
        val partHeaders = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
            .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":", "").trim() }
        val disposition = partHeaders["content-disposition"] ?: ""
        val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        parts += Part(name, filename, partHeaders["content-type"], body.copyOfRange(headerEnd + blankLine.size, end))
        pos = end + separator.size
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

fun send(ex: HttpExchange, resp: Resp) {
    ex.responseHeaders.add("Content-Type", resp.contentType)
    resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
    ex.sendResponseHeaders(resp.code, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
    ex.responseBody.use { it.write(resp.bytes) }
}
