/*
 * Drives the app's player end to end under Robolectric against the stub servers. Before each test,
 * reset clears state and saves a login; each test then calls launch to start MainActivity and
 * waits for home to load. Tests click text nodes or send remote key codes, then wait for the
 * stream URI the player reports. playerView walks the activity's views for the media3 PlayerView
 * and playingUri reads the current item's URI from it, so most checks compare that string with
 * base plus a channel id, or with the stub's movie, series or timeshift paths. SessionManager
 * seeds history and playback positions before launch and reads saved positions after the player is
 * left.
 */
package com.example.mmtv

import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.mmtv.AppTestSupport.press
import com.example.mmtv.AppTestSupport.pass
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.pressKey
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.useRemote
import com.example.mmtv.AppTestSupport.viewModel
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.api.SessionManager
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.MediaViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Robolectric with native graphics and a 960×540 dp landscape television configuration, so layout
 * and focus behave as on a TV screen; the opt-in covers the experimental key-input test API used
 * by performKeyInput.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PlayerTest {
    /**
     * An empty compose rule, since ActivityScenario starts the activity in launch; the rule still
     * finds and drives the compose content that activity shows.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Set only by launch, so every test must call launch before viewModel, playerView or close
     * touch it, or the lateinit read throws.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A new SessionManager over the test context on each read, used to seed history and positions
     * and to read what the app stored.
     */
    private val session get() = SessionManager(AppTestSupport.context)
    /**
     * Fetched from the scenario on each read, so it always belongs to the launched activity.
     */
    private val viewModel: MediaViewModel get() = scenario.viewModel()

    @Before
    fun reset() {
        // Saving the login after the reset makes the app open on home, whose loaded content launch
        // waits for, rather than on the login screen.
        AppTestSupport.reset()
        AppTestSupport.saveLogin()
    }

    @After
    fun close() = scenario.close()

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits up to 20 s until discovery movies exist and loading has ended; the first clicks of
        // every test need that content on screen.
        rule.waitFor(20_000) { viewModel.discoveryMovies.isNotEmpty() && !viewModel.uiState.isLoading }
    }

    /**
     * Searches depth first from the decor view and returns the first PlayerView, or null while no
     * player is shown; onActivity runs the lambda on the main thread before returning, so found is
     * set when it is read.
     */
    private fun playerView(): PlayerView? {
        var found: PlayerView? = null
        scenario.onActivity { activity ->
            fun find(view: View): PlayerView? = view as? PlayerView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            found = find(activity.window.decorView)
        }
        return found
    }

    /**
     * Null when any link is missing (no view, no player, no current item), so a wait on it keeps
     * polling until the expected URI shows up.
     */
    private fun playingUri(): String? = playerView()?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun useRemote() = scenario.useRemote()

    /**
     * Live stream prefix from the stub URL and its account; channel 102, for example, plays at
     * base followed by /102.ts.
     */
    private val base get() = "${stubs.url}/live/${stubs.data.account.username}/${stubs.data.account.password}"

    @Test
    fun aChannelPlaysItsStreamAndATypedNumberSwitchesChannel() {
        launch()
        rule.onNodeWithText("Live-TV").performClick()
        rule.waitForText("SVT2")
        rule.onNodeWithText("SVT2").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/102.ts" }
        // The theme takes the colour of the channel's logo (the stub's svt2-se.png).
        val logo = Color(0xFF2E8B57)
        // Sums the absolute differences of red, green and blue, each from 0 to 1: a theme off by
        // 0.03 in every channel gives 0.09 and passes, one off by 0.04 gives 0.12 and keeps the
        // wait polling.
        rule.waitFor(5_000) {
            viewModel.currentThemeColor.let { abs(it.red - logo.red) + abs(it.green - logo.green) + abs(it.blue - logo.blue) < 0.1f }
        }

        // With the remote in use, left in quick info's bar goes from FAVORIT to TV-TABLÅ and from
        // there opens the side overlay: a category, then one of its channels.
        useRemote()
        // Focus is put on FAVORIT directly, so the two Left presses start from a known button.
        rule.onNodeWithText("FAVORIT").requestFocus()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.onNodeWithText("TV-TABLÅ").assertIsFocused()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForText("Sport")
        rule.onNodeWithText("Sport").performClick()
        rule.waitForText("10  Sportkanalen")
        rule.onNodeWithText("10  Sportkanalen").performClick()
        // Sportkanalen, listed as channel 10, plays stream 201.
        rule.waitFor(5_000) { playingUri() == "$base/201.ts" }

        // A typed digit picks a channel by its number: 4 must play stream 103 and move the
        // selection to that channel.
        rule.onRoot().performKeyInput { pressKey(Key.Four) }
        rule.waitFor(5_000) { playingUri() == "$base/103.ts" }
        assertEquals("TV4 HD", viewModel.selectedMedia?.name)
    }

    @Test
    fun aPastProgrammePlaysFromTheArchiveAndLiveComesBack() {
        launch()
        rule.onNodeWithText("Live-TV").performClick()
        rule.waitForText("SVT1 HD")
        rule.onNodeWithText("SVT1 HD").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }

        // The full guide numbers the channels from 1 and shows their programmes.
        rule.onNodeWithText("TV-TABLÅ").performClick()
        // Waits up to 10 s for the guide's programmes; a node reading 1 shows the numbering starts
        // at one.
        rule.waitForText("Dokumentären", 10_000)
        rule.onNodeWithText("1").assertExists()
        rule.onNodeWithText("SVT2").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/102.ts" }
        // Back from the guide returns to the channel list, where SVT1 HD is picked again so the
        // archive steps run on channel 101.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("SVT1 HD")
        rule.onNodeWithText("SVT1 HD").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }

        rule.onNodeWithText("TIDIGARE PROGRAM").performClick()
        rule.waitForText("SPELA FRÅN BÖRJAN")
        // The panel's close button (its only control without text) closes it; OK brings quick info back.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        rule.onNodeWithText("SPELA FRÅN BÖRJAN").assertDoesNotExist()
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("TIDIGARE PROGRAM").performClick()
        rule.waitForText("SPELA FRÅN BÖRJAN")
        rule.onNodeWithText("SPELA FRÅN BÖRJAN").performClick()
        // A one-second window from now makes the stub schedule return the programme on air, which
        // is the one SPELA FRÅN BÖRJAN must restart.
        val current = stubs.data.schedule("SVT1 HD", stubs.data.channels.first { it.id == 101 }.programmes, System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L + 1).first()
        // Start seconds times 1000 give milliseconds, formatted in the JVM's default time zone as
        // year-month-day, a colon, then hour-minute; this segment must sit before the channel id
        // in the timeshift URI.
        val startPath = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US).format(java.util.Date(current.start * 1000))
        rule.waitFor(5_000) { playingUri()?.endsWith("/timeshift/demo/demo123/60/$startPath/101.ts") == true }
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        // Quick info, reopened by Enter, offers TILLBAKA TILL LIVE, which must bring back the live
        // URI.
        rule.onNodeWithText("TILLBAKA TILL LIVE").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }

        // With the remote, the list opens on the programme airing now; up and OK play the one before it.
        useRemote()
        rule.onNodeWithText("TIDIGARE PROGRAM").requestFocus()
        // OK on the focused TIDIGARE PROGRAM opens the programme list with the remote.
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        val now = System.currentTimeMillis() / 1000L
        val svt1 = stubs.data.channels.first { it.id == 101 }
        // The list must open with focus on the row of the programme airing now.
        rule.waitFor(5_000) { focusedText()?.contains(current.title) == true }
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_UP)
        // The first programme the stub schedule gives for the hour before now is taken as the row
        // just above the current one.
        val previous = stubs.data.schedule(svt1.name, svt1.programmes, now - 3_600L, now).first()
        // The focused text is the failure message, so a wrong row shows what was focused.
        assertTrue(focusedText().orEmpty(), focusedText()?.contains(previous.title) == true)
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        // Only the timeshift prefix and the channel are checked, since the start segment depends
        // on the earlier programme's time.
        rule.waitFor(5_000) { playingUri()?.contains("/timeshift/demo/demo123/60/") == true && playingUri()!!.endsWith("/101.ts") }

        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.waitForText("TILLBAKA TILL LIVE")
        rule.onNodeWithText("TILLBAKA TILL LIVE").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }
    }

    @Test
    fun theFavouritesTimelineShowsTheirProgrammesAndPlaysTheChosenRow() {
        launch()
        rule.onNodeWithText("Live-TV").performClick()
        rule.waitForText("SVT1 HD")
        rule.onNodeWithText("SVT1 HD").performClick()
        rule.onNodeWithText("FAVORITER").performClick()
        // With no TV favourites yet, FAVORITER shows the empty timeline's message.
        rule.waitForText("Inga TV-favoriter ännu.")
        // OK on the empty timeline passes on to the player, which shows quick info instead.
        useRemote()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithText("Inga TV-favoriter ännu.").assertDoesNotExist()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        // Saved straight through the view model; the wait holds until exactly two LIVE favourites
        // are listed.
        viewModel.saveTvFavorites(listOf(101, 102))
        rule.waitFor(5_000) { viewModel.favorites.count { it.type == MediaType.LIVE } == 2 }
        rule.waitForText("SVT1 HD")
        rule.onNodeWithText("SVT1 HD").performClick()
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }

        rule.onNodeWithText("FAVORITER").performClick()
        rule.waitForText("Favoriternas TV-tablå")
        val now = System.currentTimeMillis() / 1000L
        val svt2 = stubs.data.channels.first { it.id == 102 }
        // Waits for SVT2's programme on air, from the same one-second window on the stub schedule,
        // so the timeline is filled before keys are sent.
        rule.waitForText(stubs.data.schedule(svt2.name, svt2.programmes, now, now + 1).first().title)
        // One step down from where the timeline's focus starts, then OK, must play SVT2's stream
        // 102.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.waitFor(5_000) { playingUri() == "$base/102.ts" }
    }

    /**
     * Text of the first focused node in the merged tree, with its text values joined by spaces;
     * null if nothing is focused or the node has no text.
     */
    private fun focusedText(): String? = rule.onAllNodes(isFocused()).fetchSemanticsNodes().firstOrNull()
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString(" ")

    @Test
    fun overlaysKeepTheRemoteAndChannelStepsFollowThePlayingChannelsCategory() {
        launch()
        rule.onNodeWithText("Live-TV").performClick()
        rule.waitForText("Sverige")
        rule.onNodeWithText("Sverige").performClick()
        rule.waitForText("SVT1 HD")
        rule.onNodeWithText("SVT1 HD").performClick()
        // The player is opened from the Sverige category, so later channel steps show whether they
        // follow the list it was opened with.
        rule.waitFor(5_000) { playingUri() == "$base/101.ts" }
        useRemote()
        // Channel 10 is in Sport, not in the list the player was opened with: channel down goes on through Sport.
        scenario.press(rule, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0)
        rule.pass(1_000)
        rule.waitFor(5_000) { playingUri() == "$base/201.ts" }
        scenario.press(rule, KeyEvent.KEYCODE_CHANNEL_DOWN)
        // Channel down from 201 must land on 104.
        rule.waitFor(5_000) { playingUri() == "$base/104.ts" }

        // The guide opens on Sport with the playing channel's row focused; down moves in it, OK plays the row.
        rule.onNodeWithText("TV-TABLÅ").requestFocus()
        // OK on TV-TABLÅ opens the guide, and focus must reach the row of Kust-TV, the playing
        // channel.
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitFor(5_000) { focusedText()?.contains("Kust-TV") == true }
        // An hour without a programme follows each Kustnytt: the blocks keep their times, two hours apart.
        val kustnytt = hasText("Kustnytt") and hasClickAction()
        // At least two Kustnytt blocks must be laid out before their positions are compared.
        rule.waitFor(5_000) { rule.onAllNodes(kustnytt).fetchSemanticsNodes().size > 1 }
        // Left edges in root pixels, sorted so the first two are the earliest blocks.
        val starts = rule.onAllNodes(kustnytt).fetchSemanticsNodes().map { it.positionInRoot.x }.sorted()
        // The gap must equal 480 dp in pixels at the current density, within 2 px; over two hours
        // that is 4 dp a minute.
        assertEquals(with(rule.density) { 480.dp.toPx() }, starts[1] - starts[0], 2f)
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_DOWN)
        // Down only moves focus: the stream stays on 104 until OK.
        assertEquals("$base/104.ts", playingUri())
        assertTrue(focusedText().orEmpty(), focusedText()?.contains("Sportkanalen") == true)
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitFor(5_000) { playingUri() == "$base/201.ts" }

        // OK shows quick info; left, left from FAVORIT opens the categories with one focused; down moves
        // there, right opens Sport's channels on the playing one, up and OK play the row above it.
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithText("FAVORIT").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT)
        // Waits for a focused node while Sverige is listed, which shows the categories overlay is
        // open.
        rule.waitFor(5_000) { focusedText() != null && rule.onAllNodesWithText("Sverige").fetchSemanticsNodes().isNotEmpty() }
        // Kept so the next assertion can show that Down moved the focus without changing the
        // stream.
        val category = focusedText()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_DOWN)
        assertNotEquals(category, focusedText())
        assertEquals("$base/201.ts", playingUri())
        // Sport is focused directly so Right opens that category's channels.
        rule.onNodeWithText("Sport").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_RIGHT)
        rule.waitFor(5_000) { focusedText()?.contains("Sportkanalen") == true }
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_UP)
        // Up again only moves focus; OK then plays the row above Sportkanalen, stream 104.
        assertEquals("$base/201.ts", playingUri())
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitFor(5_000) { playingUri() == "$base/104.ts" }
    }

    @Test
    fun theNextEpisodeButtonTakesTheFocusAndTheRemoteGoesOnFromIt() {
        launch()
        rule.onNodeWithText("Serier").performClick()
        rule.waitForText("Kustliv")
        rule.onNodeWithText("Kustliv").performClick()
        rule.waitForText("1. Ankomsten")
        rule.onNodeWithText("1. Ankomsten").performClick()
        // Episode 1 of Kustliv plays from the series path with id 70111.
        rule.waitFor(5_000) { playingUri()?.endsWith("/series/demo/demo123/70111.mp4") == true }
        useRemote()
        // 2.5 s after the start the button takes the focus (quick info is still open then).
        rule.pass(3_000)
        assertEquals("NÄSTA AVSNITT", focusedText())
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_LEFT)
        // Left from the focused button must reach LJUD.
        assertEquals("LJUD", focusedText())
        rule.onNodeWithText("NÄSTA AVSNITT").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_UP)
        // Up leaves the buttons for a node whose text holds only digits, colons, slashes and
        // spaces, such as 0:03 / 45:00.
        assertTrue(focusedText().orEmpty(), focusedText()?.matches(Regex("[0-9:/ ]+")) == true)
        rule.onNodeWithText("NÄSTA AVSNITT").requestFocus()
        scenario.press(rule, KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on NÄSTA AVSNITT must play episode 70112.
        rule.waitFor(5_000) { playingUri()?.endsWith("/series/demo/demo123/70112.mp4") == true }
    }

    @Test
    fun aFailingFirstChannelAtStartFallsBack() {
        // History gets SVT2 and then Kust-TV before launch; the test expects start-up to settle on
        // SVT2's stream within 10 s with the selection matching it.
        session.addToHistory(MediaSource(102, "SVT2", MediaType.LIVE, categoryId = "1"))
        session.addToHistory(MediaSource(104, "Kust-TV", MediaType.LIVE, categoryId = "2"))
        launch()
        rule.waitFor(10_000) { playingUri() == "$base/102.ts" }
        assertEquals(102, viewModel.selectedMedia?.id)
    }

    @Test
    fun movieControlsAndLeavingPastTenSecondsSavesThePosition() {
        // A stored 20 s position, with 0 as the second value, makes the details offer Fortsätt.
        session.savePlaybackPosition("501", 20_000L, 0L)
        launch()
        rule.onNodeWithText("Sjöarna").performClick()
        rule.waitForText("SPELA FILM")
        rule.onNodeWithText("SPELA FILM").performClick()
        rule.onNodeWithText("Fortsätt").performClick()
        rule.waitFor(5_000) { playingUri()?.endsWith("/movie/demo/demo123/501.mp4") == true }
        // Cleared once the movie plays, so the position read at the end can only be one saved on
        // leaving.
        session.clearPlaybackPosition("501")

        // FIT changes the resize mode; once the label reads ZOOM, the view must report mode 4.
        rule.onNodeWithText("FIT").performClick()
        rule.waitForText("ZOOM")
        assertEquals(4, playerView()?.resizeMode)
        rule.onNodeWithText("FAVORIT").performClick()
        rule.waitForText("Tillagd i favoriter")
        // With quick info closed, Right seeks ten seconds on.
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        rule.waitForText("+10 s")
        // Quick info opened after the subtitle list gives its button the focus; left goes on to FAVORIT.
        useRemote()
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("UNDERTEXTER").performClick()
        rule.waitForText("Undertexter")
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.waitFor(2_000) { rule.onAllNodes(isFocused() and hasText("UNDERTEXTER")).fetchSemanticsNodes().isNotEmpty() }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.onNodeWithText("FAVORIT").assertIsFocused()

        // Back leaves the player for the details; the 20 s resume plus the 10 s seek gives the 30
        // 000 ms that must be stored.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("SPELA FILM")
        assertEquals(30_000L, session.getPlaybackPosition("501"))
    }

    @Test
    fun leavingAnEpisodeNearItsEndClearsThePositionAndTheNextEpisodeIsOnePressAway() {
        // A position of 2 698 000 ms out of 2 700 000 ms leaves 2 s to the end.
        session.savePlaybackPosition("70111", 2_698_000L, 2_700_000L)
        launch()
        rule.onNodeWithText("Serier").performClick()
        rule.waitForText("Kustliv")
        rule.onNodeWithText("Kustliv").performClick()
        rule.waitForText("1. Ankomsten")
        rule.onNodeWithText("1. Ankomsten").performClick()
        rule.onNodeWithText("Fortsätt").performClick()
        // The stub's episode is a WAV of the season's 45 minutes, so the player knows the end.
        rule.waitFor(10_000) { playerView()?.player?.duration == 2_700_000L }

        rule.onNodeWithText("NÄSTA AVSNITT").performClick()
        rule.waitFor(5_000) { playingUri()?.endsWith("/series/demo/demo123/70112.mp4") == true }
        // Leaving the episode that close to its end must leave 0 as its stored position.
        assertEquals(0L, session.getPlaybackPosition("70111"))
    }
}
