// Stand-in data for the stub servers (stubs/): reads stub-data.json and computes the programme
// schedules and XMLTV documents the stubs answer with, relative to the current time.
package com.example.mmtv.stubs

import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class StubAccount(val username: String, val password: String)
data class StubCategory(val id: String, val name: String)
data class StubChannel(
    val id: Int, val num: Int, val name: String, val category: String, val epgId: String,
    val archiveDays: Int, val programmes: List<String>, val offline: Boolean = false
)
data class StubGuideChannel(val id: String, val name: String, val icon: String?, val programmes: List<String>)
data class StubMovie(
    val id: Int, val name: String, val category: String, val year: Int, val extension: String,
    val rating: String, val addedDaysAgo: Int, val plot: String
)
data class StubSeason(val season: Int, val duration: String, val episodes: List<String>)
data class StubSeries(
    val id: Int, val name: String, val category: String, val year: Int, val rating: String,
    val addedDaysAgo: Int, val plot: String, val seasons: List<StubSeason>
)
data class StubPicon(val name: String, val color: String)
data class StubTmdbTitle(
    val id: Int, val kind: String, val title: String, val originalTitle: String, val date: String,
    val rating: Double, val genres: List<String>, val overview: String
)
data class StubTmdb(val apiKey: String, val titles: List<StubTmdbTitle>)
data class StubUpdate(val versionCode: Int, val versionName: String)

/** A programme of a stub channel; times in epoch seconds. */
data class StubProgramme(val title: String, val description: String, val start: Long, val stop: Long)

data class StubData(
    val account: StubAccount,
    val slotMinutes: Int,
    val liveCategories: List<StubCategory>,
    val channels: List<StubChannel>,
    val externalEpg: List<StubGuideChannel>,
    val movieCategories: List<StubCategory>,
    val movies: List<StubMovie>,
    val seriesCategories: List<StubCategory>,
    val series: List<StubSeries>,
    val picons: List<StubPicon>,
    val tmdb: StubTmdb,
    val update: StubUpdate
) {
    /** Episode ids are computed: series id, season and episode number, e.g. 701, 2, 1 -> 70121. */
    fun episodeId(series: StubSeries, season: Int, episode: Int): Int = series.id * 100 + season * 10 + episode

    /**
     * The programmes of [titles] in fixed slots that overlap [from, to]: the slot with number k
     * (start / slot length) shows titles[k % size], so a schedule never depends on when it is asked.
     * A blank title leaves its slot without a programme.
     */
    fun schedule(channelName: String, titles: List<String>, from: Long, to: Long): List<StubProgramme> {
        if (titles.isEmpty()) return emptyList()
        val slot = slotMinutes * 60L
        return (Math.floorDiv(from, slot)..Math.floorDiv(to - 1, slot)).map { k ->
            val title = titles[Math.floorMod(k, titles.size.toLong()).toInt()]
            StubProgramme(title, "$title på $channelName.", k * slot, (k + 1) * slot)
        }.filter { it.title.isNotBlank() }
    }

    companion object {
        fun load(file: File = File("stubs/stub-data.json")): StubData =
            Gson().fromJson(file.readText(), StubData::class.java)

        fun nowSeconds(): Long = System.currentTimeMillis() / 1000L
    }
}

/** An XMLTV document of [channels] (id, name, icon URL) and their programmes. */
fun buildXmltv(channels: List<Triple<String, String, String?>>, programmes: Map<String, List<StubProgramme>>): String {
    val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    return buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"mmtv-stub\">\n")
        for ((id, name, icon) in channels) {
            append("  <channel id=\"${esc(id)}\"><display-name>${esc(name)}</display-name>")
            if (icon != null) append("<icon src=\"${esc(icon)}\"/>")
            append("</channel>\n")
        }
        for ((id, list) in programmes) for (p in list) {
            append("  <programme start=\"${format.format(Date(p.start * 1000))}\" stop=\"${format.format(Date(p.stop * 1000))}\" channel=\"${esc(id)}\">")
            append("<title>${esc(p.title)}</title><desc>${esc(p.description)}</desc></programme>\n")
        }
        append("</tv>\n")
    }
}
