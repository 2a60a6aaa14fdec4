// Stand-in for this app's content server and its services API, which cannot be had here (JDK
// HttpServer, state in memory). Content: the files under stubs/standin, "{base}" in them replaced by
// this server's own address. Services: the MPLA calls under /services/mpla/.
package standin

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

object StandInServer {
    private val cardNumbers = ConcurrentHashMap<String, String>()
    private val cardIdsByEmail = ConcurrentHashMap<String, String>()

    /** Starts on the given port (0: a free one); returns the base URL. */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (code, body) = if (path.startsWith("/services/mpla/")) {
                mpla(path.removePrefix("/services/mpla/"), params(exchange.requestURI.rawQuery) + params(exchange.requestBody.reader().readText()))
            } else {
                val file = File("stubs/standin", path)
                if (file.isFile) 200 to file.readText().replace("{base}", base) else 404 to "Not found: $path"
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return base
    }

    private fun params(text: String?) = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun mpla(call: String, params: Map<String, String>): Pair<Int, String> {
        val email = params["email"].orEmpty()
        return when {
            call == "permission-link" -> cardIdsByEmail[email]?.let {
                // The e-mail that the service would send: its link returns to the app with the handle.
                println("MPLA verification e-mail to $email: cityguide://mpla?handle=x.$it.y")
                200 to """{"embed": false, "link": ""}"""
            } ?: (200 to """{"embed": true, "link": "https://mpla.example/register"}""")
            call == "card" -> params["pan"].orEmpty().let { pan ->
                if (pan.length !in 12..19 || !pan.all { it.isDigit() }) return 400 to """{"error": "Neplatné číslo karty"}"""
                val id = synchronized(cardNumbers) { (cardNumbers.size + 1).toString().also { cardNumbers[it] = pan } }
                cardIdsByEmail[email] = id
                200 to "x.$id.y"
            }
            call.startsWith("card/") -> call.removePrefix("card/").let { id ->
                cardNumbers[id]?.let { 200 to """{"id": "$id", "pan": "$it"}""" } ?: (404 to """{"error": "Karta $id neexistuje"}""")
            }
            else -> 404 to """{"error": "Neznámé volání $call"}"""
        }
    }
}
