// Stand-in for every outside server the app talks to, for runs and tests on this machine: one
// JDK HttpServer on 127.0.0.1 serving the provider panel (ProviderPanelStub), the external XMLTV
// file (ExternalEpgStub), the GitHub picon listing (GithubPiconsStub), TMDB (TmdbStub) and the
// app-update file (AppUpdateStub), all computed from stub-data.json and the request.
package com.example.mmtv.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubServers(val data: StubData = StubData.load(), port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL: the provider host to log in with, and ApiClient.outsideBaseUrl. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        val panel = ProviderPanelStub(data) { url }
        val routes: Map<String, (HttpExchange) -> Unit> = mapOf(
            "/player_api.php" to panel::playerApi,
            "/xmltv.php" to panel::xmltv,
            "/live/" to panel::stream,
            "/movie/" to panel::stream,
            "/series/" to panel::stream,
            "/timeshift/" to panel::timeshift,
            "/files/" to ExternalEpgStub(data) { url }::handle,
            "/repos/" to GithubPiconsStub(data) { url }::listing,
            "/picons/" to GithubPiconsStub(data) { url }::picon,
            "/3/" to TmdbStub(data)::handle,
            "/update" to AppUpdateStub(data) { url }::handle
        )
        for ((path, handler) in routes) {
            server.createContext(path) { exchange ->
                try {
                    handler(exchange)
                } catch (e: Exception) {
                    exchange.respond(500, "text/plain", e.toString())
                } finally {
                    exchange.close()
                }
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stubs = StubServers(port = args.firstOrNull()?.toInt() ?: 0)
            println("Stub servers at ${stubs.url} (account ${stubs.data.account.username} / ${stubs.data.account.password})")
            Thread.currentThread().join()
        }
    }
}

private val gson = Gson()

fun HttpExchange.query(): Map<String, String> = (requestURI.rawQuery ?: "").split('&').filter { '=' in it }
    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

fun HttpExchange.respond(status: Int, contentType: String, body: ByteArray) {
    responseHeaders.add("Content-Type", contentType)
    // One request a connection: a request sent on a reused keep-alive connection can go
    // unanswered by the JDK's HttpServer, and the client then waits out its read timeout.
    responseHeaders.add("Connection", "close")
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

fun HttpExchange.respond(status: Int, contentType: String, body: String) =
    respond(status, contentType, body.toByteArray(Charsets.UTF_8))

fun HttpExchange.respondJson(value: Any?, status: Int = 200) =
    respond(status, "application/json; charset=utf-8", gson.toJson(value))
