// Stand-in for the app-update host: /update.json names the newest versionCode and where its APK
// is; /update/mmtv-<versionCode>.apk serves a package file of that version (an empty zip here).
package com.example.mmtv.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipOutputStream

class AppUpdateStub(private val data: StubData, private val baseUrl: () -> String) {
    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val apk = "/update/mmtv-${data.update.versionCode}.apk"
        when (path) {
            "/update.json" -> exchange.respondJson(mapOf(
                "versionCode" to data.update.versionCode,
                "versionName" to data.update.versionName,
                "apkUrl" to baseUrl() + apk
            ))
            apk -> exchange.respond(200, "application/vnd.android.package-archive",
                ByteArrayOutputStream().also { ZipOutputStream(it).close() }.toByteArray())
            else -> exchange.respond(404, "text/plain", "")
        }
    }
}
