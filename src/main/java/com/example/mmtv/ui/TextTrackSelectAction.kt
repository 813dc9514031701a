/*
 * Selects one text track when invoked as a no-argument callback, then closes the track modal.
 * Unlike AudioTrackSelectAction, it takes the track group and track index directly rather than an
 * option object.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

internal class TextTrackSelectAction(
    private val exoPlayer: ExoPlayer,
    private val group: Tracks.Group,
    private val trackIndex: Int,
    private val trackModalReturnState: MutableState<PlayerScreenTrackModalReturnState?>,
    private val overlayState: MutableState<OverlayState>,
) : () -> Unit {
    override fun invoke() {
        applySelection()
    }

    private fun applySelection() {
        // The new override replaces any earlier text override. Text is re-enabled so the chosen
        // track can show if subtitles had been turned off.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
        closeTrackModal(trackModalReturnState, overlayState)
    }
}
