/*
 * Runs the Room DAO against an in-memory database under Robolectric. The tests cover EPG window
 * and name queries, replacement of rows by type or channel, search limited by category and count,
 * and favourites with their dates. JUnit makes a new instance for each test, so each test gets a
 * fresh, empty database, which @After closes. One test builds a file-backed database instead, to
 * check that Room's schema works in a file that already holds an unrelated table.
 */
package com.example.mmtv.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaDaoTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, MediaDatabase::class.java).build()
    private val dao = db.mediaDao()

    @After
    fun close() = db.close()

    /**
     * Builds a listing with only the fields the queries use. The title defaults to "P" plus the
     * start, e.g. start 100 gives "P100".
     */
    private fun epg(epgId: String, start: Long, stop: Long, channel: String? = null, title: String = "P$start") =
        EpgEntity(epgId = epgId, channelName = channel, title = title, startTimestamp = start, stopTimestamp = stop)

    @Test
    fun schemaValidatesWhenTablesAreCreatedInAFileThatHoldsOthers() = runBlocking {
        // A file named old.db is first given a table Room knows nothing of. Building the Room
        // database on that same path must still let picons be written and read back.
        val file = context.getDatabasePath("old.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE legacy (x INTEGER)") }
        val fileDb = Room.databaseBuilder(context, MediaDatabase::class.java, file.path).build()
        fileDb.mediaDao().insertPicons(listOf(PiconEntity("svt1", "http://picon/svt1.png")))
        assertEquals("http://picon/svt1.png", fileDb.mediaDao().getPiconByName("svt1")?.url)
        fileDb.close()
    }

    @Test
    fun epgQueriesReturnListingsOverlappingTheWindow() = runBlocking {
        dao.insertEpg(listOf(
            epg("svt1.se", 100, 200, "SVT1 HD"), epg("svt1.se", 200, 300, "SVT1 HD"),
            epg("svt1.se", 300, 400, "SVT1 HD"), epg("tv4.se", 150, 250, "TV4")
        ))
        // The same programme again replaces the stored one (unique epgId, start, stop).
        dao.insertEpg(listOf(epg("svt1.se", 200, 300, "SVT1 HD", title = "Nyheter")))

        // The window 150..300 takes 100–200 and 200–300 but not 300–400, so a row must stop after
        // the window start and start before the window end. A row starting exactly at the end is
        // left out.
        val window = dao.getEpgForChannelWithLimit("svt1.se", 150, 300)
        assertEquals(listOf(100L, 200L), window.map { it.startTimestamp })
        // The second insert of svt1.se 200–300 replaced the first, so the updated title is what
        // comes back.
        assertEquals("Nyheter", window[1].title)
        // The window 240..260 overlaps svt1.se 200–300 and tv4.se 150–250, so each id appears once
        // in the set.
        assertEquals(setOf("svt1.se", "tv4.se"), dao.getEpgForChannelsWithLimit(listOf("svt1.se", "tv4.se"), 240, 260).map { it.epgId }.toSet())

        // The first call matches the three rows whose channel name is "SVT1 HD". The second call
        // matches no name, yet still finds tv4.se through the epg id argument.
        assertEquals(3, dao.findEpgByFuzzyName("svt1 hd", "SVT1", null, 0, 1000).size)
        assertEquals(listOf("tv4.se"), dao.findEpgByFuzzyName("x", "nomatch", "tv4.se", 0, 1000).map { it.epgId })

        // An empty replacement list clears svt1.se only. The next two asserts show tv4.se keeps
        // its one row.
        dao.replaceChannelEpg("svt1.se", emptyList())
        assertEquals(emptyList<EpgEntity>(), dao.getEpgForChannelWithLimit("svt1.se", 0, 1000))
        assertEquals(1, dao.getEpgForChannelWithLimit("tv4.se", 0, 1000).size)
    }

    @Test
    fun searchByTypeStaysWithinCategoriesAndLimit() = runBlocking {
        // Stores movie ids 1 to 5. All are in category "action" except id 5, which is in "other".
        dao.replaceMediaOfType(MediaType.MOVIE, (1..5).map {
            MediaEntity(id = it, title = "Film $it", type = MediaType.MOVIE, categoryId = if (it == 5) "other" else "action")
        })
        // The live row reuses id 1 without replacing movie 1, since searchMedia later sees 6 rows.
        // Rows of different types live side by side.
        dao.replaceMediaOfType(MediaType.LIVE, listOf(MediaEntity(id = 1, title = "Film TV", type = MediaType.LIVE, categoryId = "action")))

        // Only "action" is allowed and the limit is 3, so ids 1–3 come back in order. Id 4 is cut
        // by the limit and id 5 by its category.
        val found = dao.searchMediaByType("%Film%", MediaType.MOVIE, listOf("action"), 3)
        assertEquals(listOf("Film 1", "Film 2", "Film 3"), found.map { it.title })
        // SQLite's LIKE ignores ASCII case, so "%film%" matches "Film …". With both categories
        // allowed, all five movies come back.
        assertEquals(5, dao.searchMediaByType("%film%", MediaType.MOVIE, listOf("action", "other"), 10).size)
        // searchMedia does not filter by type: five movies plus the one live row.
        assertEquals(6, dao.searchMedia("%Film%").size)
    }

    @Test
    fun favouritesKeepTheirDateAndNewestComesFirst() = runBlocking {
        dao.replaceMediaOfType(MediaType.LIVE, (1..3).map { MediaEntity(id = it, title = "Kanal $it", type = MediaType.LIVE) })
        dao.updateFavoriteWithDate(1, MediaType.LIVE, true, 1_000L)
        dao.updateFavoriteWithDate(3, MediaType.LIVE, true, 2_000L)
        // Same id, other type: no row changes.
        dao.updateFavoriteWithDate(2, MediaType.MOVIE, true, 3_000L)

        // Favourites are ordered newest favoriteDate first: id 3 (2000) before id 1 (1000).
        assertEquals(listOf(3 to 2_000L, 1 to 1_000L), dao.getFavorites().map { it.id to it.favoriteDate })
        // Unfavouriting removes the row from getFavorites. Id 1 stays.
        dao.updateFavoriteWithDate(3, MediaType.LIVE, false, 0L)
        assertEquals(listOf(1), dao.getFavorites().map { it.id })
        // The call for id 2 as MOVIE neither changed live row 2 nor created a movie row.
        assertNull(dao.getMediaById(2, MediaType.MOVIE))
    }
}
