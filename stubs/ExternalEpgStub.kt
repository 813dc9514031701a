// Stand-in for the external XMLTV file (the code's iptv-epg.org URL): its channels, matched by
// name to provider channels, with programmes a day back and a day ahead of now.
package com.example.mmtv.stubs

import com.sun.net.httpserver.HttpExchange

class ExternalEpgStub(private val data: StubData, private val baseUrl: () -> String) {
    fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/files/epg-se.xml") return exchange.respond(404, "text/plain", "")
        val now = StubData.nowSeconds()
        exchange.respond(200, "application/xml", buildXmltv(
            data.externalEpg.map { Triple(it.id, it.name, it.icon?.let { icon -> "${baseUrl()}/picons/$icon" }) },
            data.externalEpg.associate { it.id to data.schedule(it.name, it.programmes, now - 86_400L, now + 86_400L) }
        ))
    }
}
