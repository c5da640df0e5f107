// Stand-in for the filter-list hosts, for runs and tests: an HTTP server on a loopback port chosen
// at start, serving the list files it is given by path; any other path is 404.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class FilterListServer : AutoCloseable {
    /** List files by path, such as "/ads.txt"; changes take effect at once. */
    val files: MutableMap<String, String> = ConcurrentHashMap()

    /** How many requests arrived. */
    val requests = AtomicInteger()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests.incrementAndGet()
            val body = files[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
