// Stand-in for the GitHub contents listing of picon files (the code's api.github.com URL) and the
// files themselves: download_url points back at this stub, which draws each PNG as one solid
// square in the colour stub-data.json gives (posters of known movies and series likewise).
package com.example.mmtv.stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class GithubPiconsStub(private val data: StubData, private val baseUrl: () -> String) {
    fun listing(exchange: HttpExchange) {
        if (!exchange.requestURI.path.endsWith("/contents/countries/nordic/sweden")) {
            return exchange.respondJson(mapOf("message" to "Not Found"), 404)
        }
        exchange.respondJson(data.picons.map {
            mapOf("name" to it.name, "path" to "countries/nordic/sweden/${it.name}", "type" to "file",
                "download_url" to "${baseUrl()}/picons/${it.name}")
        })
    }

    fun picon(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val id = name.substringAfter('-').substringBefore('.').toIntOrNull()
        val color = data.picons.firstOrNull { it.name == name && name.endsWith(".png") }?.let { Color.decode(it.color) }
            ?: when {
                name.startsWith("movie-") && data.movies.any { it.id == id } -> Color(0x34495E)
                name.startsWith("series-") && data.series.any { it.id == id } -> Color(0x16A085)
                else -> return exchange.respond(404, "text/plain", "")
            }
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 64, 64); dispose() }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.respond(200, "image/png", png)
    }
}
