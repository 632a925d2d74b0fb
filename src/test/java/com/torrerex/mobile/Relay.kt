/*
 * A relay on a free port in front of the API stand-in, for tests that need a reply to come late or
 * fail: a test points the app's base URL at `url`. It logs each request's path and query, holds back
 * those that `held` picks until `release()`, answers 500 to those that `refused` picks, and passes the
 * rest on to the stand-in.
 */
package com.torrerex.mobile

import com.sun.net.httpserver.HttpServer
import com.torrerex.mobile.data.api.RetrofitClient
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.rules.ExternalResource

class Relay : ExternalResource() {
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile var held: (String) -> Boolean = { false }
    @Volatile var refused: (String) -> Boolean = { false }
    val answered = AtomicInteger()
    lateinit var url: String
    private val gate = CountDownLatch(1)
    private val threads = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    fun release() = gate.countDown()

    override fun before() {
        val target = RetrofitClient.baseUrl.removeSuffix("/api/")
        server.createContext("/") { exchange ->
            try {
                exchange.use {
                    val request = it.requestURI.toString()
                    requests += request
                    if (held(request)) gate.await()
                    if (refused(request)) {
                        it.sendResponseHeaders(500, -1)
                    } else {
                        val reply = URL(target + request).openConnection() as HttpURLConnection
                        val bytes = (if (reply.responseCode < 400) reply.inputStream else reply.errorStream).readBytes()
                        it.responseHeaders.add("Content-Type", "application/json")
                        it.sendResponseHeaders(reply.responseCode, bytes.size.toLong())
                        it.responseBody.write(bytes)
                    }
                }
            } finally {
                answered.incrementAndGet()
            }
        }
        server.executor = threads
        server.start()
        url = "http://127.0.0.1:${server.address.port}/api/"
    }

    override fun after() {
        release()
        server.stop(0)
        threads.shutdown()
    }
}
