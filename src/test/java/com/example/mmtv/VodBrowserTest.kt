/*
 * Tests the movie and series browsers. start resets state, saves a login and a 15 s position for
 * episode 70111, launches MainActivity and waits for home to load, so every test begins on home
 * with that episode part-watched. Tests click labels, or send remote keys through press after
 * useRemote. They check focus, the view model's selection and resume position, and the activity's
 * player playlist.
 */
package com.example.mmtv

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.requestFocus
import android.view.KeyEvent
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.press
import com.example.mmtv.AppTestSupport.useRemote
import com.example.mmtv.AppTestSupport.viewModel
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.api.SessionManager
import com.example.mmtv.ui.MediaViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class VodBrowserTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val viewModel: MediaViewModel get() = scenario.viewModel()

    @Before
    fun start() {
        AppTestSupport.reset()
        AppTestSupport.saveLogin()
        // Episode 1 of season 1 was watched for 15 s.
        SessionManager(AppTestSupport.context).savePlaybackPosition("70111", 15_000L, 2_700_000L)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Every test's first click needs home's content loaded, so launching waits here.
        rule.waitFor(20_000) { viewModel.discoveryMovies.isNotEmpty() && !viewModel.uiState.isLoading }
    }

    @After
    fun close() = scenario.close()

    @Test
    fun moviesShowCategoriesAndPostersAndAMoviePlaysFromItsDetails() {
        rule.onNodeWithText("Filmer").performClick()
        rule.waitForText("Sjöarna")
        rule.onNodeWithText("Drama").assertExists()
        // Each category click swaps the grid: Komedi shows Skrattfabriken, Drama shows Fjällresan.
        rule.onNodeWithText("Komedi").performClick()
        rule.waitForText("Skrattfabriken")
        rule.onNodeWithText("Drama").performClick()
        rule.waitForText("Fjällresan")

        rule.onNodeWithText("Sjöarna").performClick()
        rule.waitForText("Tre vänner återvänder till sjöarna där de växte upp.")
        // With no saved position for 501, SPELA FILM plays at once; the button disappearing marks
        // that the player took over.
        rule.onNodeWithText("SPELA FILM").performClick()
        rule.waitFor(5_000) { rule.onAllNodesWithText("SPELA FILM").fetchSemanticsNodes().isEmpty() }
        assertEquals(501, viewModel.selectedMedia?.id)
        // The playlist handed to the player holds only that one movie.
        scenario.onActivity { assertEquals(listOf(501), it.playerPlaylist.map { m -> m.id }) }
    }

    @Test
    fun aSeriesShowsSortedSeasonsAndAWatchedEpisodeResumes() {
        // Home was left scrolled down: the history row that the episode adds must still show on return.
        rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("recent")
        rule.onNodeWithText("Serier").performClick()
        rule.waitForText("Kustliv")
        rule.onNodeWithText("Kustliv").performClick()
        rule.waitForText("SÄSONG 2")
        // A series' AVSNITT button takes the remote on to the episodes.
        scenario.useRemote()
        rule.onNodeWithText("AVSNITT").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        // Focus must reach a node whose merged text contains 1. Ankomsten.
        rule.waitFor(5_000) { rule.onAllNodes(isFocused() and hasText("1. Ankomsten", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Exactly two season labels, counted by substring.
        assertEquals(2, rule.onAllNodesWithText("SÄSONG", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("SÄSONG 2").performClick()
        rule.waitForText("1. Hemkomsten")
        rule.onNodeWithText("SÄSONG 1").performClick()
        rule.waitForText("1. Ankomsten")

        rule.onNodeWithText("1. Ankomsten").performClick()
        // The 15 s position saved in start makes the episode ask before playing.
        rule.waitForText("Fortsätt titta?")
        rule.onNodeWithText("Fortsätt").performClick()
        rule.waitFor(5_000) { viewModel.selectedMedia?.id == 70111 }
        // The resume starts from the 15 000 ms saved in start.
        assertEquals(15_000L, viewModel.playbackStartPosition)

        // Back from the episode shows its series again, on the played season, without asking.
        scenario.useRemote()
        scenario.press(rule, KeyEvent.KEYCODE_BACK)
        rule.waitForText("1. Ankomsten")
        // The selection returns from the episode to the series itself.
        assertEquals("Kustliv", viewModel.selectedMedia?.name)
        rule.onNodeWithText("Fortsätt titta?").assertDoesNotExist()

        // On home, the episode's "Fortsätt titta" card opens the series and offers the episode's resume.
        scenario.press(rule, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
        rule.waitForText("Kustliv – Ankomsten")
        rule.onNodeWithText("Kustliv – Ankomsten").performClick()
        rule.waitForText("Fortsätt titta?")
        assertEquals("Kustliv", viewModel.selectedMedia?.name)
        rule.onNodeWithText("Fortsätt").performClick()
        rule.waitFor(5_000) { viewModel.selectedMedia?.id == 70111 }
    }

    @Test
    fun leftOrBackFromTheGridFocusesTheCategoryAndBackFromTheCategoriesLeaves() {
        rule.onNodeWithText("Filmer").performClick()
        rule.waitForText("Komedi")
        rule.onNodeWithText("Komedi").performClick()
        rule.waitForText("Skrattfabriken")
        scenario.useRemote()
        // Left from the first poster, and Back from any, focus the selected category.
        rule.onNodeWithText("Kustvakten").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_LEFT)
        // Left from the first poster must land on the selected category.
        rule.onNodeWithText("Komedi").assertIsFocused()
        rule.onNodeWithText("Skrattfabriken").requestFocus()
        // Back from a poster other than the first also returns focus to the category.
        scenario.press(rule, KeyEvent.KEYCODE_BACK)
        rule.onNodeWithText("Komedi").assertIsFocused()
        // Back with the category focused leaves the browser: the 🎬 ALLA entry disappears and
        // Serier is still on screen.
        scenario.press(rule, KeyEvent.KEYCODE_BACK)
        rule.waitFor(5_000) { rule.onAllNodesWithText("🎬 ALLA").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Serier").assertExists()
    }
}
