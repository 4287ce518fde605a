// Stand-in for the buy platform's two servers (monitor.buyplatform.example and
// gateway.buyplatform.example), which can't be had here: it records and prints each report.
package buyplatform

import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

import com.sun.net.httpserver.HttpServer

/**
 * Takes each POST on 127.0.0.1 and answers 200 with a receipt that counts the reports so far.
 * Port 0 takes a free port; [port] tells which.
 */
class BuyPlatformServer(port: Int) {
    /** Each report received: its path with query, and its body. */
    val received: MutableList<Pair<String, String>> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.bufferedReader().use { it.readText() }
            val receipt = synchronized(received) {
                received += "${exchange.requestURI}" to body
                "{\"code\":0,\"received\":${received.size}}".toByteArray()
            }
            println("buy platform received: ${exchange.requestURI} $body")
            exchange.sendResponseHeaders(200, receipt.size.toLong())
            exchange.responseBody.use { it.write(receipt) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = BuyPlatformServer(args.firstOrNull()?.toInt() ?: 8765)
    println("buy platform replacement on http://127.0.0.1:${server.port}")
}
