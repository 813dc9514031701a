/*
 * Checks TMDB enrichment through MediaViewModel against the stub: a match is published only for
 * the key currently on screen, candidates are chosen by exact title and then year, and a missed
 * initial lookup leads to a refined one. The context and stub servers come from AppTestSupport.
 * The init block sends outside URLs to the stub, and @After undoes that. The last test runs the
 * lookup asynchronously and polls the main looper until a result appears.
 */
package com.example.mmtv.repository

import android.os.Looper
import androidx.room.Room
import com.example.mmtv.AppTestSupport
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.model.DetailMetadataKey
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.MediaViewModel
import com.example.mmtv.ui.runTmdbLookup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TmdbLookupTest {
    private val context = AppTestSupport.context
    private val db = Room.inMemoryDatabaseBuilder(context, MediaDatabase::class.java).build()
    /**
     * Built with the stub's own API key.
     */
    private val tmdb = TmdbMetadataRepository(stubs.data.tmdb.apiKey)
    private val model = MediaViewModel(
        MediaRepository(ApiClient.getClient(stubs.url), db.mediaDao(), context), SessionManager(context), db, context, tmdb
    )
    private val series = DetailMetadataKey(MediaType.SERIES, 701)
    private val movie = DetailMetadataKey(MediaType.MOVIE, 501)

    init {
        // JUnit makes a new instance for each test, so this runs before every test, before any
        // lookup.
        ApiClient.outsideBaseUrl = stubs.url
    }

    @After
    fun close() {
        ApiClient.outsideBaseUrl = null
        db.close()
    }

    @Test
    fun anExactMatchIsPublishedForTheActiveKey() = runBlocking {
        // The active key must be set first. A result is published only when its request key equals
        // the active one.
        model.activeTmdbDetailKey = series
        runTmdbLookup(tmdb, TmdbLookupRequest(series, "Kustliv", 2021, TmdbLookupKind.INITIAL), model)

        assertEquals(series, model.keyedTmdbDetailMetadata?.key)
        assertEquals(listOf("Drama", "Familj"), model.keyedTmdbDetailMetadata?.metadata?.genres)
        assertTrue(model.keyedTmdbDetailMetadata!!.metadata.posterUrl!!.endsWith("/poster-9101.jpg"))
    }

    @Test
    fun aLookupForAKeyNoLongerShownIsDropped() = runBlocking {
        model.activeTmdbDetailKey = movie
        // The request is for the series while the movie is shown, so nothing is published.
        runTmdbLookup(tmdb, TmdbLookupRequest(series, "Kustliv", 2021, TmdbLookupKind.INITIAL), model)
        assertNull(model.keyedTmdbDetailMetadata)
    }

    @Test
    fun theYearPicksAmongExactTitlesAndAWrongOneRejectsThem() = runBlocking {
        val candidates = listOf(
            TmdbMatchCandidate(1, "Sjöarna", "The Lakes", "2020-05-01"),
            TmdbMatchCandidate(2, "Sjöarna", null, "1994-03-11"),
            TmdbMatchCandidate(3, "Sjöarnas hemlighet", null, "2020-01-01")
        )
        // Title matching ignores case: "sjöarna" matches both exact "Sjöarna" candidates, and 1994
        // picks id 2. Id 3 is only a longer title and is never a candidate.
        assertEquals(2, evaluateTmdbCandidates("sjöarna", 1994, candidates).candidate?.id)
        val rejected = evaluateTmdbCandidates("Sjöarna", 2005, candidates)
        assertEquals(TmdbMatchOutcome.YEAR_REJECTED, rejected.outcome)
        // Year 2005 fits neither exact title. Both are counted as rejected by year and no
        // candidate is returned.
        assertEquals(2, rejected.yearRejectedCount)
        assertNull(rejected.candidate)

        // getMetadata applies the same rule to the stub's search results: 2020 finds a match, 2005
        // yields null.
        assertEquals(2020, tmdb.getMetadata(TmdbLookupRequest(movie, "Sjöarna", 2020, TmdbLookupKind.INITIAL))?.releaseYear)
        assertNull(tmdb.getMetadata(TmdbLookupRequest(movie, "Sjöarna", 2005, TmdbLookupKind.INITIAL)))
    }

    @Test
    fun aMissedInitialLookupIsFollowedByARefinedOne() {
        model.activeTmdbDetailKey = series
        // The noisy title misses at first. The result that arrives is titled "Kustliv", which only
        // the follow-up refined lookup can provide.
        model.launchTmdbLookup(TmdbLookupRequest(series, "SE - Kustliv (2021) HD", 2021, TmdbLookupKind.INITIAL))
        val deadline = System.currentTimeMillis() + 10_000
        while (model.keyedTmdbDetailMetadata == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Kustliv", model.keyedTmdbDetailMetadata?.metadata?.title)
        // A refined miss ends there.
        assertEquals(TmdbLookupCompletion(), model.tmdbEnrichmentCoordinator.complete(TmdbLookupRequest(series, "X (1)", null, TmdbLookupKind.REFINED), false))
    }
}
