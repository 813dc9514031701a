/*
 * Runs the repository's EPG and picon sync against the stub servers with an in-memory Room
 * database. Before each test, outsideBaseUrl points outside URLs at the stub and the live channels
 * are synced, so every test starts with channel rows in place. Guide data then comes from the
 * provider, the external XMLTV file or a channel's short EPG. The tests read it back through the
 * DAO or the repository's lookups. @After resets outsideBaseUrl and closes the database.
 */
package com.example.mmtv.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.mmtv.api.ApiClient
import com.example.mmtv.database.EpgEntity
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.MediaType
import com.example.mmtv.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EpgSyncTest {
    companion object {
        /**
         * Shared by every test and by the property initialisers below, which read its url and
         * account. It is closed once, after the last test.
         */
        val stubs = StubServers()

        @JvmStatic
        @AfterClass
        fun stop() = stubs.close()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, MediaDatabase::class.java).build()
    private val dao = db.mediaDao()
    private val repository = MediaRepository(ApiClient.getClient(stubs.url), dao, context)
    private val user = stubs.data.account.username
    private val pass = stubs.data.account.password
    /**
     * Kept in seconds, the same unit as the stored start and stop timestamps.
     */
    private val now = System.currentTimeMillis() / 1000L

    @Before
    fun sync() {
        ApiClient.outsideBaseUrl = stubs.url
        runBlocking { repository.syncLiveChannels(user, pass) }
    }

    @After
    fun close() {
        ApiClient.outsideBaseUrl = null
        db.close()
    }

    /**
     * A window from 0 to Long.MAX_VALUE overlaps every row, so this returns all listings for the
     * id.
     */
    private suspend fun listings(epgId: String) = dao.getEpgForChannelWithLimit(epgId, 0, Long.MAX_VALUE)

    @Test
    fun guideSyncKeepsComingProgrammesAndClearFirstReplacesOldRows() = runBlocking {
        // A row for an id no channel has. clearFirst = true must remove it before storing the new
        // guide.
        dao.insertEpg(listOf(EpgEntity(epgId = "gone.se", title = "Gammalt", startTimestamp = now, stopTimestamp = now + 60)))
        repository.fetchAndStoreEpg(user, pass, clearFirst = true)

        assertEquals(emptyList<EpgEntity>(), listings("gone.se"))
        val svt1 = listings("svt1.se")
        // 604800 seconds is seven days. Every stored svt1.se listing must still be running or
        // coming, and must start within the next week.
        assertTrue(svt1.isNotEmpty() && svt1.all { it.stopTimestamp > now && it.startTimestamp < now + 604800 })
        assertEquals("SVT1 HD", svt1.first().channelName)
        // No provider guide for TV4 HD: the external XMLTV matched it by name.
        assertTrue(listings("stream:103").map { it.title }.containsAll(listOf("Nyhetsmorgon", "Idol")))
        // Nor anywhere else for the PPV channel: its short EPG, decoded.
        assertEquals("Boxningsgala", listings("stream:301").first { it.title == "Boxningsgala" }.title)
        // Listings keyed by stream id take the channel's title as their channel name.
        assertEquals("PPV 1: Boxning", listings("stream:301").first().channelName)
    }

    @Test
    fun externalGuideMatchesByEpgIdStem() = runBlocking {
        val femman = MediaEntity(id = 9, title = "Femman", type = MediaType.LIVE, epgId = "kanal5.se")
        val file = File(context.cacheDir, "external.xml")
        // Downloads the stub's XMLTV with the shared OkHttp client into the cache directory,
        // because parseAndStoreExternalEpg reads a local file. The Femman entity is never
        // inserted; it is only passed in as the channel to match.
        file.writeText(ApiClient.httpClient.newCall(okhttp3.Request.Builder().url("${stubs.url}/files/epg-se.xml").build()).execute().body!!.string())

        // The returned count must be positive, meaning at least one programme was matched to
        // kanal5.se and stored.
        assertTrue(repository.parseAndStoreExternalEpg(listOf(femman), file) > 0)
        assertEquals("Wahlgrens värld", listings("kanal5.se").first().title)
    }

    @Test
    fun lookupsFallBackToTheChannelNameAndTakeARealWindow() = runBlocking {
        repository.fetchAndStoreEpg(user, pass)

        // With a null epg id, the lookup has to find TV4 HD's listings by channel name.
        assertTrue(repository.getEpgForChannel(null, "TV4 HD").any { it.title == "Idol" })
        val window = repository.getEpgForChannels(listOf("svt1.se"), now, now + 3 * 3600)
        // 3 * 3600 is a three-hour window. Every returned listing must overlap it.
        assertTrue(window.getValue("svt1.se").all { it.stopTimestamp!! > now && it.startTimestamp!! < now + 3 * 3600 })
        // When the window's start is later than its end, the result is an empty map rather than an
        // error.
        assertEquals(emptyMap<String, Any>(), repository.getEpgForChannels(listOf("svt1.se"), now + 3600, now))
    }

    @Test
    fun piconsFillTheTableAndLocalOnesWinWhenTheSettingIsOn() = runBlocking {
        repository.syncPiconsFromGithub(true)
        // The expected names are the file names without dash or extension, e.g. svt1-se.png gives
        // svt1se.
        assertEquals(setOf("svt1se", "svt2se", "tv4se", "kanal5se"), dao.getAllPicons().map { it.name }.toSet())

        repository.resolveLiveIcons()
        // Channel 101 (epg id svt1.se) resolves to the stub's URL for svt1-se.png.
        assertEquals("${stubs.url}/picons/svt1-se.png", dao.getMediaById(101, MediaType.LIVE)?.resolvedIcon)
        // Channels without an EPG id don't share TV4 HD's picon: none of them has one of its own.
        assertEquals(listOf(null, null), listOf(104, 301).map { dao.getMediaById(it, MediaType.LIVE)?.resolvedIcon })

        repository.session.useLocalPicons = true
        repository.prepareLocalPiconsAfterLiveReplacement()
        val local = dao.getMediaById(103, MediaType.LIVE)?.resolvedIcon!!
        assertTrue(local, local.startsWith("file://") && File(local.removePrefix("file://")).length() > 0)
    }
}
