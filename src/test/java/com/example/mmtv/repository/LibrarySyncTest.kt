/*
 * Checks the repository's library sync against the stub provider: full and partial syncs of live
 * channels, movies and series, favourites across a resync, the response cache, the category
 * selection kept in the session, and the search length rule. Each test builds its repository
 * through repository(), which takes the real client by default. That lets one test pass in a
 * client whose series call fails. Every test uses a fresh in-memory database, which @After closes.
 */
package com.example.mmtv.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.ApiService
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.model.MediaType
import com.example.mmtv.stubs.StubServers
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LibrarySyncTest {
    companion object {
        val stubs = StubServers()

        @JvmStatic
        @AfterClass
        fun stop() = stubs.close()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, MediaDatabase::class.java).build()
    private val user = stubs.data.account.username
    private val pass = stubs.data.account.password
    /**
     * A new MediaRepository on each call, all sharing this test's database. Pass api to swap the
     * network side.
     */
    private fun repository(api: ApiService = ApiClient.getClient(stubs.url)) = MediaRepository(api, db.mediaDao(), context)

    @After
    fun close() = db.close()

    @Test
    fun syncFillsEveryTypeAndSelectsAllCategoriesAtFirst() = runBlocking {
        val repository = repository()
        val result = repository.syncLibrary(user, pass)

        // Three units, one per media type, and none failed.
        assertEquals(RefreshResult(RefreshStatus.SUCCESS, 3, 0), result)
        val live = db.mediaDao().getMediaByType(MediaType.LIVE)
        // Live rows keep the order and ids of the stub's channel list.
        assertEquals(stubs.data.channels.map { it.id }, live.map { it.id })
        assertEquals("Sverige", live.first().categoryName)
        assertEquals("svt1.se", live.first().epgId)
        assertEquals(stubs.data.movies.size, db.mediaDao().getMediaByType(MediaType.MOVIE).size)
        assertEquals("mp4", db.mediaDao().getMediaById(501, MediaType.MOVIE)?.extension)
        assertEquals(listOf(701), db.mediaDao().getMediaByType(MediaType.SERIES).map { it.id })
        // Before any choice is saved, all three live categories count as selected.
        assertEquals(setOf("1", "2", "3"), repository.session.getSyncCategories(MediaType.LIVE))
    }

    @Test
    fun aRefusedUnitMakesThePartialResult() = runBlocking {
        val real = ApiClient.getClient(stubs.url)
        // Kotlin's "by real" forwards every ApiService call to the real client. Only getSeries is
        // replaced, with one that throws.
        val refusing = object : ApiService by real {
            override suspend fun getSeries(user: String, pass: String) = throw IOException("refused")
        }
        val result = repository(refusing).syncLibrary(user, pass)

        // Live and movies still succeed, so the status is PARTIAL with 2 units done and 1 failed.
        // No series rows are stored.
        assertEquals(RefreshStatus.PARTIAL, result.status)
        assertEquals(2, result.successfulUnits)
        assertEquals(1, result.failedUnits)
        assertEquals(0, db.mediaDao().getMediaByType(MediaType.SERIES).size)
    }

    @Test
    fun favouritesAndTheirDatesSurviveAResync() = runBlocking {
        val repository = repository()
        repository.syncLiveChannels(user, pass)
        repository.toggleFavorite(db.mediaDao().getMediaById(102, MediaType.LIVE)!!)
        // Toggling on stamps a favourite date. The test needs it above zero so that keeping the
        // date through the resync is a real check.
        val date = db.mediaDao().getFavorites().single().favoriteDate
        assertTrue(date > 0)

        repository.syncLiveChannels(user, pass)
        // The resync replaced the live rows, yet channel 102 is still a favourite with the same
        // date.
        assertEquals(listOf(102 to date), db.mediaDao().getFavorites().map { it.id to it.favoriteDate })

        repository.toggleFavorite(db.mediaDao().getMediaById(102, MediaType.LIVE)!!)
        // Toggling off resets the date to 0 and removes the channel from favourites.
        assertEquals(0L, db.mediaDao().getMediaById(102, MediaType.LIVE)!!.favoriteDate)
        assertEquals(emptyList<Any>(), db.mediaDao().getFavorites())
    }

    @Test
    fun cacheServesWithinItsAgeAndRefetchesWhenForced() = runBlocking {
        val repository = repository()
        var calls = 0
        // Each call bumps the counter, so a result's text shows which fetch produced it.
        val fetch: suspend () -> List<String> = { calls++; listOf("answer $calls") }
        val token = object : TypeToken<List<String>>() {}

        assertEquals(listOf("answer 1"), repository.getCachedOrFetch("k", fetch, token, false, 60_000))
        // A second unforced call within the 60_000 age is served from the cache: still "answer 1".
        assertEquals(listOf("answer 1"), repository.getCachedOrFetch("k", fetch, token, false, 60_000))
        // forced = true fetches again even though the cached entry is fresh.
        assertEquals(listOf("answer 2"), repository.getCachedOrFetch("k", fetch, token, true, 60_000))
        // Too old: fetched again.
        assertEquals(listOf("answer 3"), repository.getCachedOrFetch("k", fetch, token, false, -1))
        // A forced fetch that throws gives null rather than the cached list or an exception.
        assertEquals(null, repository.getCachedOrFetch("k", { throw IOException() }, token, true, 60_000))
    }

    @Test
    fun categoriesFollowTheSessionsSyncSet() = runBlocking {
        val repository = repository()
        // Only category "2" is selected for live.
        repository.session.setSyncCategories(MediaType.LIVE, setOf("2"))

        assertEquals(listOf("Sport"), repository.getJustCategories(MediaType.LIVE, user, pass, false).map { it.name })
        // includeUnselected = true returns all three categories whatever the session holds.
        assertEquals(3, repository.getJustCategories(MediaType.LIVE, user, pass, false, includeUnselected = true).size)
    }

    @Test
    fun searchNeedsTwoCharacters() = runBlocking {
        val repository = repository()
        repository.syncMovies(user, pass)

        // A one-character query returns nothing. "sjö" has three characters and finds the movie.
        assertEquals(emptyList<Any>(), repository.searchMedia("s"))
        assertEquals(listOf("Sjöarna"), repository.searchMedia("sjö").map { it.title })
    }
}
