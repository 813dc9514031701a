// Stand-in for the IPTV provider panel (Xtream-style): player_api.php with a user/password check
// and its actions, xmltv.php, and the live, movie, series and timeshift stream URLs. Every answer
// is computed from stub-data.json, the request and the current time.
package com.example.mmtv.stubs

import com.sun.net.httpserver.HttpExchange
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone

class ProviderPanelStub(private val data: StubData, private val baseUrl: () -> String) {

    private fun authorised(user: String?, pass: String?) =
        user == data.account.username && pass == data.account.password

    private fun b64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    private fun added(daysAgo: Int) = (StubData.nowSeconds() - daysAgo * 86_400L).toString()

    private fun logo(name: String) = "${baseUrl()}/picons/${name.lowercase().replace(" hd", "").replace(" ", "")}-se.png"

    fun playerApi(exchange: HttpExchange) {
        val q = exchange.query()
        if (!authorised(q["username"], q["password"])) {
            // The panel answers a wrong login with auth 0 and nothing else.
            if (q["action"] == null) exchange.respondJson(mapOf("user_info" to mapOf("auth" to 0)))
            else exchange.respond(401, "text/plain", "")
            return
        }
        val category = q["category_id"]
        val answer: Any? = when (q["action"]) {
            null -> mapOf(
                "user_info" to mapOf("username" to data.account.username, "auth" to 1, "status" to "Active",
                    "exp_date" to (StubData.nowSeconds() + 365 * 86_400L).toString()),
                "server_info" to mapOf("url" to baseUrl(), "timestamp_now" to StubData.nowSeconds())
            )
            "get_live_categories" -> categories(data.liveCategories)
            "get_vod_categories" -> categories(data.movieCategories)
            "get_series_categories" -> categories(data.seriesCategories)
            "get_live_streams" -> data.channels.filter { category == null || it.category == category }.map {
                mapOf("num" to it.num, "name" to it.name, "stream_type" to "live", "stream_id" to it.id,
                    "stream_icon" to logo(it.name), "epg_channel_id" to it.epgId, "added" to added(30),
                    "category_id" to it.category, "tv_archive" to if (it.archiveDays > 0) 1 else 0,
                    "tv_archive_duration" to it.archiveDays)
            }
            "get_vod_streams" -> data.movies.filter { category == null || it.category == category }.mapIndexed { i, m ->
                mapOf("num" to i + 1, "name" to m.name, "stream_type" to "movie", "stream_id" to m.id,
                    "stream_icon" to "${baseUrl()}/picons/movie-${m.id}.png", "rating" to m.rating,
                    "added" to added(m.addedDaysAgo), "category_id" to m.category,
                    "container_extension" to m.extension, "plot" to m.plot, "year" to m.year.toString())
            }
            "get_series" -> data.series.filter { category == null || it.category == category }.mapIndexed { i, s ->
                mapOf("num" to i + 1, "name" to s.name, "series_id" to s.id, "cover" to "${baseUrl()}/picons/series-${s.id}.png",
                    "plot" to s.plot, "rating" to s.rating, "releaseDate" to "${s.year}-01-01",
                    "last_modified" to added(s.addedDaysAgo), "category_id" to s.category)
            }
            "get_series_info" -> seriesInfo(q["series_id"]?.toIntOrNull())
            "get_short_epg" -> epg(q["stream_id"]?.toIntOrNull(), archive = false, limit = q["limit"]?.toIntOrNull() ?: 4)
            "get_simple_data_table" -> epg(q["stream_id"]?.toIntOrNull(), archive = true, limit = Int.MAX_VALUE)
            else -> emptyList<Any>()
        }
        exchange.respondJson(answer)
    }

    private fun categories(list: List<StubCategory>) =
        list.map { mapOf("category_id" to it.id, "category_name" to it.name, "parent_id" to 0) }

    private fun seriesInfo(id: Int?): Any {
        val series = data.series.firstOrNull { it.id == id } ?: return emptyList<Any>()
        return mapOf(
            "info" to mapOf("name" to series.name, "plot" to series.plot, "rating" to series.rating),
            "seasons" to series.seasons.map { mapOf("season_number" to it.season, "name" to "Säsong ${it.season}") },
            "episodes" to series.seasons.associate { season ->
                season.season.toString() to season.episodes.mapIndexed { i, title ->
                    mapOf("id" to data.episodeId(series, season.season, i + 1).toString(), "episode_num" to i + 1,
                        "title" to title, "container_extension" to "mp4", "season" to season.season,
                        "info" to mapOf("duration" to season.duration, "plot" to "$title i ${series.name}."))
                }
            }
        )
    }

    /** Coming programmes (short EPG), or the archive of the last archiveDays and the next day. */
    private fun epg(streamId: Int?, archive: Boolean, limit: Int): Any {
        val channel = data.channels.firstOrNull { it.id == streamId } ?: return mapOf("epg_listings" to emptyList<Any>())
        val now = StubData.nowSeconds()
        val from = if (archive) now - channel.archiveDays * 86_400L else now
        val listings = data.schedule(channel.name, channel.programmes, from, now + 86_400L).take(limit).map {
            mapOf("epg_id" to channel.epgId, "title" to b64(it.title), "description" to b64(it.description),
                "start_timestamp" to it.start.toString(), "stop_timestamp" to it.stop.toString(),
                "has_archive" to if (archive && it.stop <= now && channel.archiveDays > 0) 1 else 0,
                "now_playing" to if (it.start <= now && now < it.stop) 1 else 0)
        }
        return mapOf("epg_listings" to listings)
    }

    /** The provider's guide: its channels with an epg id, a day back and a day ahead. */
    fun xmltv(exchange: HttpExchange) {
        val q = exchange.query()
        if (!authorised(q["username"], q["password"])) return exchange.respond(401, "text/plain", "")
        val now = StubData.nowSeconds()
        val channels = data.channels.filter { it.epgId.isNotEmpty() }
        exchange.respond(200, "application/xml", buildXmltv(
            channels.map { Triple(it.epgId, it.name, logo(it.name)) },
            channels.associate { it.epgId to data.schedule(it.name, it.programmes, now - 86_400L, now + 86_400L) }
        ))
    }

    /**
     * /live|movie|series/{user}/{pass}/{id}.{ext}: a few MPEG-TS null packets for a known channel or
     * movie (404 for an offline channel); an episode is a silent WAV as long as its season's duration.
     */
    fun stream(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val id = parts.getOrNull(3)?.substringBefore('.')?.toIntOrNull()
        val season = if (parts[0] != "series") null
            else data.series.flatMap { s -> s.seasons.filter { season -> season.episodes.indices.any { data.episodeId(s, season.season, it + 1) == id } } }.firstOrNull()
        val known = when (parts[0]) {
            "live" -> data.channels.any { it.id == id && !it.offline }
            "movie" -> data.movies.any { it.id == id }
            else -> season != null
        }
        if (parts.size != 4 || !authorised(parts[1], parts[2])) return exchange.respond(401, "text/plain", "")
        if (!known) return exchange.respond(404, "text/plain", "")
        if (season != null) exchange.respond(200, "audio/wav", silentWav(season.duration)) else exchange.respond(200, "video/mp2t", nullPackets())
    }

    /** 8-bit mono PCM at 100 samples a second, [duration] ("m:ss" or "h:mm:ss") long. */
    private fun silentWav(duration: String): ByteArray {
        val samples = duration.split(':').fold(0) { total, part -> total * 60 + part.toInt() } * 100
        return ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(100); putInt(100); putShort(1); putShort(8)
            put("data".toByteArray()); putInt(samples)
            repeat(samples) { put(0x80.toByte()) }
        }.array()
    }

    /** /timeshift/{user}/{pass}/{minutes}/{yyyy-MM-dd:HH-mm}/{id}.ts, inside the channel's archive. */
    fun timeshift(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        if (parts.size != 6 || !authorised(parts[1], parts[2])) return exchange.respond(401, "text/plain", "")
        val channel = data.channels.firstOrNull { it.id == parts[5].substringBefore('.').toIntOrNull() }
        val start = runCatching {
            SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = TimeZone.getDefault() }.parse(parts[4])!!.time / 1000
        }.getOrNull()
        val now = StubData.nowSeconds()
        // The minutes segment only has to parse as a number; its value never changes the answer.
        // An archived start always gets the same few null packets, whereas a real panel's
        // timeshift URL streams that span of the recorded programme.
        val inArchive = channel != null && start != null && parts[3].toLongOrNull() != null &&
            start >= now - channel.archiveDays * 86_400L && start < now
        exchange.respond(if (inArchive) 200 else 404, "video/mp2t", if (inArchive) nullPackets() else ByteArray(0))
    }

    private fun nullPackets(): ByteArray = ByteArray(188 * 8) { i ->
        when (i % 188) { 0 -> 0x47; 1 -> 0x1F; 2 -> 0xFF.toByte().toInt(); 3 -> 0x10; else -> 0xFF.toByte().toInt() }.toByte()
    }
}
