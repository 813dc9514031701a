/*
 * Robolectric tests of the home screen with a saved login and one movie in the watch history, on a
 * TV-sized screen in non-touch mode so D-pad focus reaches the cards. Before each test the app is
 * reset, the login and the history entry are saved, and MainActivity is launched, then the test
 * waits for the discovery row's title. The tests read MediaViewModel from the running activity and
 * check rows, focus moves, favourites and details. onNow works out SVT1's current programme title
 * from the stub data, so the expected live card follows the clock.
 */
package com.example.mmtv

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.example.mmtv.AppTestSupport.press
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.viewModel
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.api.SessionManager
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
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

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class HomeScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A getter, so each read asks the activity currently running for its view model.
     */
    private val viewModel get() = scenario.viewModel()

    @Before
    fun start() {
        AppTestSupport.reset()
        AppTestSupport.saveLogin()
        SessionManager(AppTestSupport.context).apply {
            // Movie 502 is the card that the Fortsätt titta row, the held-card favourite test and
            // the focus-walk test start from.
            addToHistory(MediaSource(502, "Fjällresan", MediaType.MOVIE, categoryId = "10"))
        }
        // A TV has no touch screen: D-pad focus reaches every card.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // Touch mode is turned off before the launch so the activity starts in non-touch mode.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("Filmer att upptäcka")
    }

    @After
    fun close() = scenario.close()

    @Test
    fun homeShowsHistoryLiveWithWhatIsOnAndDiscovery() {
        rule.onNodeWithText("Fortsätt titta").assertExists()
        rule.onAllNodesWithText("Fjällresan")[0].assertExists()
        rule.waitForText(onNow())
        // The stub's series library gives exactly one discovery series, so the list comparison
        // also checks that nothing else is included.
        assertEquals(listOf("Kustliv"), viewModel.discoverySeries.map { it.title })
    }

    @Test
    fun downMovesFromTheLiveRowToTheNextRow() {
        // Matches the SVT1 card by both its channel name and its current programme title, so it
        // finds the card in the live row.
        val liveCard = hasText("SVT1 HD") and hasText(onNow())
        rule.waitFor(5_000) { rule.onAllNodes(liveCard).fetchSemanticsNodes().isNotEmpty() }
        // Focus is put on the card directly, then a key-down event is sent to it through Compose's
        // key input, not through the activity window.
        rule.onNode(liveCard).requestFocus().performKeyInput { pressKey(Key.DirectionDown) }
        // The row after "live": the movies to discover, best rated first.
        rule.waitFor(5_000) { rule.onAllNodes(isFocused() and hasText("Sjöarna")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun downReachesTheRowsBelowTheScreen() {
        // Waits until the recently-added and discovery rows both have data, so all the rows
        // counted below exist before the four presses.
        rule.waitFor(5_000) { viewModel.recentlyAdded.value.isNotEmpty() && viewModel.discoverySeries.isNotEmpty() }
        rule.onAllNodesWithText("Fjällresan")[0].requestFocus()
        // Fortsätt titta, Live just nu, the movies and series to discover, then Nyligen tillagda.
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        val title = rule.onNodeWithText("Nyligen tillagda").fetchSemanticsNode().boundsInRoot
        // Compares tops in root coordinates. A focused node lower than the Nyligen tillagda title
        // means focus has gone past the title into that row.
        assertTrue(rule.onNode(isFocused()).fetchSemanticsNode().boundsInRoot.top > title.top)
    }

    private fun onNow(): String {
        // The stub schedule is read in seconds, so the current time is divided down from
        // milliseconds.
        val now = System.currentTimeMillis() / 1000L
        val svt1 = stubs.data.channels.first { it.id == 101 }
        // Asks for the one-second window [now, now + 1], for example [1000, 1001], and takes the
        // first programme the schedule returns for it.
        return stubs.data.schedule(svt1.name, svt1.programmes, now, now + 1).first().title
    }

    @Test
    fun aMovieOpensItsDetailsAndAHeldHistoryCardTogglesItsFavourite() {
        // A one-second long press on the history card is what toggles its favourite. The wait then
        // checks the view model for id 502.
        rule.onAllNodesWithText("Fjällresan")[0].performTouchInput { longClick(durationMillis = 1_000) }
        rule.waitFor(5_000) { viewModel.favorites.any { it.id == 502 } }

        rule.onAllNodesWithText("Sjöarna")[0].performClick()
        // Clicking the first Sjöarna card is expected to select movie 501, whose plot is read from
        // the stub.
        rule.waitFor(5_000) { viewModel.selectedMedia?.id == 501 }
        assertEquals("Tre vänner återvänder till sjöarna där de växte upp.", viewModel.selectedMedia?.plot)
    }
}
