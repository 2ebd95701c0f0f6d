/*
 * A stand-in, for tests and the example only, for the outside hosts the SDK talks to: the ad and
 * events server, the IP lookup and the image hosts. It is not the real ad service.
 * HTTPS on 127.0.0.1:443 with the key store that the build makes, which is also the test JVM's
 * trust store; stubs/hosts points the SDK's host names here. It answers by path:
 *   GET  /creatives?placementId=P  {"data": the creative for P in stubs/creatives.json}, else 404
 *   POST /events/ad/...            kept with its x-api-key and x-request-id headers; answers {}
 *   GET  .../WxH.png               one solid PNG of W by H pixels, coloured by host; else 404
 *   GET  /                         the IP lookup: {"ip": the caller's address}
 * Every request is kept in [received] for tests to read and printed as one line.
 */
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object AdServerStandIn {
    class Received(
        val method: String,
        val host: String,
        val path: String,
        val query: String?,
        val apiKey: String?,
        val requestId: String?,
        val body: String
    )

    val received = CopyOnWriteArrayList<Received>()

    private val creatives: JsonObject by lazy {
        JsonParser.parseString(File("stubs/creatives.json").readText()).asJsonObject
    }
    private val imagePath = Regex("""(\d+)x(\d+)\.png$""")
    private var server: HttpsServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }

        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query
        val body = exchange.requestBody.readBytes().decodeToString()
        val image = imagePath.find(path)

        val (status, type, content) = when {
            method == "GET" && path == "/creatives" -> {
                val creative = creatives.get(query?.substringAfter("placementId=", ""))
                if (creative == null) Triple(404, "application/json", "{}".toByteArray())
                else Triple(200, "application/json", JsonObject().apply { add("data", creative) }.toString().toByteArray())
            }
            method == "POST" && path.startsWith("/events/ad/") -> Triple(200, "application/json", "{}".toByteArray())
            method == "GET" && image != null -> {
                val (width, height) = image.destructured
                Triple(200, "image/png", solidPng(width.toInt(), height.toInt(), Color(host.hashCode() and 0xFFFFFF)))
            }
            method == "GET" && path == "/" -> {
                val ip = JsonObject().apply { addProperty("ip", exchange.remoteAddress.address.hostAddress) }
                Triple(200, "application/json", ip.toString().toByteArray())
            }
            else -> Triple(404, "text/plain", "not found".toByteArray())
        }

        val apiKey = exchange.requestHeaders.getFirst("x-api-key")
        val requestId = exchange.requestHeaders.getFirst("x-request-id")
        received.add(Received(method, host, path, query, apiKey, requestId, body))
        println("stand-in: $method https://$host${exchange.requestURI} x-api-key=$apiKey x-request-id=$requestId $body -> $status")

        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, content.size.toLong())
        exchange.responseBody.write(content)
    }

    private fun solidPng(width: Int, height: Int, color: Color): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, width, height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
