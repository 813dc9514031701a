/*
 * Matches channel names, decodes guide text and reads XMLTV. Names are lower-cased and split into
 * words, and trailing quality or country words are dropped, so names from playlists, guides and
 * picon files reduce to the same key. decodeEpgText undoes base64 only when the result is clean
 * UTF-8 text. XmltvParser walks an XML stream once and keeps the current channel or programme in
 * local variables. It passes each one to a callback at its end tag and skips programmes of
 * channels the caller marks irrelevant.
 */
package com.example.mmtv.repository

import android.util.Base64
import android.util.Xml
import com.example.mmtv.model.EpgListing
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Words that say nothing about which channel it is: quality marks and the country. */
private val channelNoiseWords = setOf("hd", "fhd", "uhd", "sd", "4k", "se", "swe", "sweden")

/**
 * Turns & into " and " and splits on every run of characters that are neither letters nor digits;
 * empty pieces from leading separators are dropped. Example: "Kanal 5 HD" gives [kanal, 5, hd].
 */
private fun channelWords(name: String): List<String> =
    name.lowercase().replace("&", " and ").split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

/**
 * Noise words are dropped only from the end, so "SVT HD Sport" keeps hd. When every word is noise,
 * as in "HD", all words are kept, so trimming never empties the result.
 */
private fun coreWords(name: String): List<String> =
    channelWords(name).let { words -> words.dropLastWhile { it in channelNoiseWords }.ifEmpty { words } }

/** A channel name reduced for matching: "SVT1 HD" and "svt1.se" both give "svt1". */
fun normalizeEpgChannelName(name: String): String = coreWords(name).joinToString("")

/** The name as a guide stores it, lower case and without quality marks: "Kanal 5 HD" gives "kanal 5". */
fun getSearchName(name: String): String = coreWords(name).joinToString(" ")

/** The keys a channel may be listed under elsewhere: whole name, core name, and core with the country. */
fun getSearchVariants(name: String): List<String> {
    // Example: "TV4 HD" has the whole name tv4hd and the core tv4, so the variants are tv4hd, tv4,
    // tv4se and tv4sweden.
    val core = normalizeEpgChannelName(name)
    // An empty or symbol-only name gives an empty core, which would leave a bare "se" and
    // "sweden". The filter removes those and empty strings, and distinct drops repeats, such as
    // when the whole name equals the core.
    return listOf(channelWords(name).joinToString(""), core, "${core}se", "${core}sweden")
        .filter { it.isNotEmpty() && it != "se" && it != "sweden" }
        .distinct()
}

/** The provider's short EPG sends base64 text; plain text (XMLTV) comes back unchanged. */
fun decodeEpgText(text: String?): String? {
    // Only text whose length is a multiple of four and that is made of base64 characters with at
    // most two trailing = signs is tried. Null, empty or other text comes back as is; for example,
    // "Nyheter" has 7 characters and is returned untouched.
    if (text.isNullOrEmpty() || text.length % 4 != 0 || !text.matches(Regex("[A-Za-z0-9+/]+={0,2}"))) return text
    val bytes = try {
        // Base64.decode throws IllegalArgumentException on bad input; the original text is then
        // returned.
        Base64.decode(text, Base64.DEFAULT)
    } catch (_: IllegalArgumentException) {
        return text
    }
    return try {
        // A strict decoder reports bad byte sequences instead of replacing them. Plain words that
        // merely fit the base64 pattern usually fail here, or at the control-character check
        // below, which allows only newline, carriage return and tab. In both cases the input is
        // kept.
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes)).toString()
            .takeIf { decoded -> decoded.none { it.isISOControl() && it != '\n' && it != '\r' && it != '\t' } } ?: text
    } catch (_: CharacterCodingException) {
        // A coding error means the bytes were not UTF-8 text, so the input is treated as plain
        // text.
        text
    }
}

/** A streaming XMLTV reader: channels and programmes are handed on as they are read. */
class XmltvParser {
    /**
     * Z reads a numeric offset such as +0100 after the 14 date digits.
     */
    private val timeFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
    /**
     * Times without an offset are read as UTC rather than in the device's zone.
     */
    private val utcFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** "20241216120000 +0100" (or without an offset, UTC) as epoch seconds. */
    fun parseTime(value: String?): Long? {
        // Surrounding spaces are trimmed first, so a padded value without an offset still has
        // exactly 14 characters.
        val text = value?.trim() ?: return null
        return runCatching {
            // Length alone picks the format: more than 14 characters is taken to carry an offset.
            // A value that does not parse throws, and runCatching turns that into null. The
            // milliseconds are then divided by 1000, truncating to whole epoch seconds.
            if (text.length > 14) timeFormat.parse(text) else utcFormat.parse(text)
        }.getOrNull()?.time?.div(1000L)
    }

    /**
     * onChannel fires at each </channel> that has an id. onListing fires at each </programme>
     * whose channel passed isChannelRelevant. Both callbacks may suspend, so storing can happen
     * while reading goes on.
     */
    suspend fun parseStreaming(
        inputStream: InputStream,
        onChannel: suspend (channelId: String, displayName: String?, icon: String?) -> Unit,
        isChannelRelevant: (String) -> Boolean,
        onListing: suspend (channelId: String, listing: EpgListing) -> Unit
    ) {
        // A null encoding lets the pull parser detect it from the XML declaration.
        val parser = Xml.newPullParser()
        parser.setInput(inputStream, null)
        // These hold the element being read and are reset at each <channel> or <programme> start
        // tag, so a child tag is credited to the element that contains it.
        var channelId: String? = null
        var displayName: String? = null
        var icon: String? = null
        var start: Long? = null
        var stop: Long? = null
        var title: String? = null
        var description: String? = null
        // next() also returns text and other events; only start and end tags are acted on.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                // display-name, title and desc keep their first value only; nextText reads an
                // element's text and leaves the parser on its end tag. icon is set for whichever
                // channel or programme is open.
                XmlPullParser.START_TAG -> when (parser.name) {
                    "channel" -> {
                        channelId = parser.getAttributeValue(null, "id")
                        displayName = null
                        icon = null
                    }
                    "programme" -> {
                        channelId = parser.getAttributeValue(null, "channel")
                        // skip reads up to and including this programme's end tag, so the loop
                        // never sees that tag. channelId is also cleared so no callback can fire
                        // with the skipped channel's id.
                        if (channelId == null || !isChannelRelevant(channelId)) {
                            skip(parser)
                            channelId = null
                        } else {
                            start = parseTime(parser.getAttributeValue(null, "start"))
                            stop = parseTime(parser.getAttributeValue(null, "stop"))
                            title = null
                            description = null
                            // icon is reset too, so a programme without its own icon does not
                            // inherit the previous channel's or programme's icon.
                            icon = null
                        }
                    }
                    "display-name" -> if (displayName == null) displayName = parser.nextText()
                    "title" -> if (title == null) title = parser.nextText()
                    "desc" -> if (description == null) description = parser.nextText()
                    "icon" -> icon = parser.getAttributeValue(null, "src")
                }
                // Callbacks run only at end tags, after all children have been read; a channel
                // without an id attribute emits nothing.
                XmlPullParser.END_TAG -> when (parser.name) {
                    "channel" -> channelId?.let { onChannel(it, displayName, icon) }
                    "programme" -> channelId?.let { onListing(it, EpgListing(title, description, start, stop, icon)) }
                }
            }
        }
    }

    /**
     * Called on a start tag. depth counts open tags and the loop ends once the matching end tag is
     * read. Example: <programme><title/></programme> goes 1, 2, 1, 0.
     */
    private fun skip(parser: XmlPullParser) {
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }
}
