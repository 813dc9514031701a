/*
 * Drives the player screen's audio and subtitle list items in Compose under Robolectric against a
 * real ExoPlayer. Clicking an item must write a track override into the player's selection
 * parameters, close the overlay and record which list to return to. The overlay and return state
 * are plain mutable states, passed in so the test can read them after the click. The player is
 * released after each test.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackSelectionTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * A real player, so trackSelectionParameters is read and written exactly as the screen does
     * it.
     */
    private val exoPlayer = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
    private val overlay = mutableStateOf(OverlayState.AUDIO_TRACKS)
    private val returnState = mutableStateOf<PlayerScreenTrackModalReturnState?>(null)

    @After
    fun release() = exoPlayer.release()

    /**
     * One format per language. The group is not adaptive, every track is marked handled and none
     * is selected.
     */
    private fun group(mime: String, vararg languages: String) = Tracks.Group(
        TrackGroup(*languages.map { Format.Builder().setSampleMimeType(mime).setLanguage(it).build() }.toTypedArray()),
        false, IntArray(languages.size) { C.FORMAT_HANDLED }, BooleanArray(languages.size)
    )

    @Test
    fun choosingAnAudioTrackSetsItsOverrideAndClosesTheList() {
        val audio = group(MimeTypes.AUDIO_AAC, "sv", "en")
        val options = (0 until 2).map { AudioTrackOption(audio, it, audio.getTrackFormat(it)) }
        rule.setContent {
            val content = PlayerScreenAudioItemContent(options, mutableMapOf<Int, FocusRequester>(), exoPlayer, overlay, returnState)
            // The item content is a composable lambda of item scope and index, so it is invoked by
            // hand with the current composer and 0 as its changed flags.
            LazyColumn { items(options.size) { content.invoke(this, it, currentComposer, 0) } }
        }
        // Items show the language code in capitals, so "en" is labelled "EN".
        rule.onNodeWithText("EN").performClick()

        // The override for the group selects index 1, the English track.
        assertEquals(listOf(1), exoPlayer.trackSelectionParameters.overrides.getValue(audio.mediaTrackGroup).trackIndices)
        assertEquals(OverlayState.NONE, overlay.value)
        assertEquals(PlayerScreenTrackModalReturnState.AUDIO, returnState.value)
    }

    @Test
    fun choosingASubtitleTurnsTextTracksBackOn() {
        // Text tracks start disabled, so the test shows that picking a subtitle turns them back
        // on.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        val text = group(MimeTypes.TEXT_VTT, "sv")
        overlay.value = OverlayState.SUBTITLES
        rule.setContent {
            val content = PlayerScreenSubtitleItemContent(listOf(text), exoPlayer, mutableMapOf(), overlay, returnState)
            LazyColumn { items(1) { content.invoke(this, it, currentComposer, 0) } }
        }
        rule.onNodeWithText("SV").performClick()

        assertFalse(C.TRACK_TYPE_TEXT in exoPlayer.trackSelectionParameters.disabledTrackTypes)
        assertEquals(listOf(0), exoPlayer.trackSelectionParameters.overrides.getValue(text.mediaTrackGroup).trackIndices)
        assertEquals(PlayerScreenTrackModalReturnState.SUBTITLES, returnState.value)
    }
}
