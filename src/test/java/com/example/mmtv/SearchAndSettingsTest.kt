/*
 * Tests search and the settings screen against the stub servers. start saves a login for a host,
 * launches MainActivity and waits for home to load; each test then drives the UI by its labels and
 * checks what is shown as well as what SessionManager or the view model's mediaDao stores. search
 * finds the field by its placeholder text and replaces its contents. One test runs its own stub
 * servers on a free port it picks, so the host saved at start still points to them after they are
 * restarted with changed data.
 */
package com.example.mmtv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.viewModel
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.api.SessionManager
import com.example.mmtv.model.MediaType
import com.example.mmtv.model.MetadataSource
import com.example.mmtv.ui.toMediaSource
import com.example.mmtv.stubs.StubServers
import com.example.mmtv.ui.MediaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SearchAndSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Nullable and set only in start, so close runs without error when a test stops before
     * launching.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val viewModel: MediaViewModel get() = scenario!!.viewModel()

    @Before
    fun reset() = AppTestSupport.reset()

    @After
    fun close() {
        scenario?.close()
    }

    private fun start(host: String = stubs.url) {
        AppTestSupport.saveLogin(host)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitFor(20_000) { viewModel.discoveryMovies.isNotEmpty() && !viewModel.uiState.isLoading }
    }

    private fun search(text: String) {
        // Replacing rather than appending means each search starts from an empty field.
        rule.onNodeWithText("Sök kanaler, filmer och serier").performTextReplacement(text)
    }

    @Test
    fun searchFindsEveryTypeFromTwoCharactersWithinTheSyncedCategories() {
        start()
        // Set after start, so from here on only movie category 10 is synced and search may return
        // only its movies.
        SessionManager(AppTestSupport.context).setSyncCategories(MediaType.MOVIE, setOf("10"))
        rule.onNodeWithText("Sök").performClick()

        search("k")
        // One character must give no database results within 3 s.
        rule.waitFor(3_000) { viewModel.dbSearchResults.value.isEmpty() }
        rule.onNodeWithText("Kustliv").assertDoesNotExist()

        search("kust")
        rule.waitForText("Kustliv")
        rule.onNodeWithText("Kust-TV").assertExists()
        // Kustvakten's category is no longer synced.
        rule.onNodeWithText("Kustvakten").assertDoesNotExist()

        // Lower-case input finds the title with its capital S, and clicking it must select movie
        // 501.
        search("sjöarna")
        rule.waitForText("Sjöarna")
        rule.onNodeWithText("Sjöarna").performClick()
        rule.waitFor(5_000) { viewModel.selectedMedia?.id == 501 }
    }

    @Test
    fun unselectingAMovieCategoryTakesItsItemsAway() {
        start()
        rule.onNodeWithText("Inställningar").performClick()
        rule.onNodeWithText("Filmer").performClick()
        rule.waitForText("Drama")
        rule.onNodeWithText("Drama").performClick()
        rule.onNodeWithText("Spara kategorier").performClick()
        // After Drama is deselected and saved, the movie categories must no longer list it.
        rule.waitFor(5_000) { viewModel.uiState.movieCategories.none { it.name == "Drama" } }
        // The stored movie set must then be exactly 11, and discovery must lose every movie of
        // category 10.
        assertEquals(setOf("11"), SessionManager(AppTestSupport.context).getSyncCategories(MediaType.MOVIE))
        rule.waitFor(5_000) { viewModel.discoveryMovies.none { it.media.categoryId == "10" } }
    }

    @Test
    fun localPiconsOptimisingAndDeletingFavouritesReportWhatTheyDid() {
        start()
        // Makes movie 501 a favourite from its stored row, so the delete step has something to
        // remove; runBlocking waits for the dao call on the test thread.
        runBlocking { viewModel.mediaDao.getMediaById(501, MediaType.MOVIE) }?.let { viewModel.toggleFavorite(it.toMediaSource()) }
        rule.waitFor(5_000) { viewModel.favorites.isNotEmpty() }
        rule.onNodeWithText("Inställningar").performClick()
        rule.onNodeWithText("Lokala ikoner: Av").performClick()
        rule.waitForText("Lokala ikoner aktiverade")
        // The !! makes a missing icon fail the test at once.
        val icon = runBlocking { viewModel.mediaDao.getMediaById(101, MediaType.LIVE)?.resolvedIcon }!!
        // The icon must be a file URI whose path, without the scheme, names an existing file; the
        // value is the failure message.
        assertTrue(icon, icon.startsWith("file://") && File(icon.removePrefix("file://")).exists())

        rule.onNodeWithText("Optimera databasen").performClick()
        rule.waitForText("Databasen har optimerats")

        rule.onNodeWithText("Radera alla favoriter").performClick()
        rule.waitForText("Alla favoriter har raderats")
        // Both the view model's list and the database must be empty.
        assertTrue(viewModel.favorites.isEmpty() && runBlocking { viewModel.mediaDao.getFavorites() }.isEmpty())

        rule.onNodeWithText("TMDB").performClick()
        // Choosing TMDB must be stored as the metadata source.
        assertEquals(MetadataSource.TMDB, SessionManager(AppTestSupport.context).metadataSource)
    }

    @Test
    fun refreshingTvChannelsPicksUpANewChannel() {
        // Binding port 0 yields a free port; closing the socket lets the stub servers bind that
        // same port.
        val port = ServerSocket(0).use { it.localPort }
        // These servers serve only start and close after it; the login saved by start keeps this
        // host and port.
        StubServers(port = port).use { start("http://127.0.0.1:$port") }
        // A copy of the first channel with a new id, number and name.
        val added = stubs.data.channels.first().copy(id = 150, num = 50, name = "Nya kanalen")
        // Servers restarted on the same port serve the extra channel, so the refresh reaches them
        // through the stored host.
        StubServers(stubs.data.copy(channels = stubs.data.channels + added), port).use {
            rule.onNodeWithText("Inställningar").performClick()
            rule.onNodeWithText("Uppdatera TV-kanaler").performClick()
            rule.waitForText("TV-kanalerna har uppdaterats", 30_000)
        }
        // After the servers close, the new channel must be found in the database by its id.
        assertEquals("Nya kanalen", runBlocking { viewModel.mediaDao.getMediaById(150, MediaType.LIVE)?.title })
    }
}
