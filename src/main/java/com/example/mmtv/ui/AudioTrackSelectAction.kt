/*
 * Applies a chosen audio track to the player when invoked as a no-argument callback, then closes
 * the track modal. The same return and overlay states are passed on to closeTrackModal.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class AudioTrackSelectAction(
    private val exoPlayer: ExoPlayer,
    private val option: AudioTrackOption,
    private val trackModalReturnState: MutableState<PlayerScreenTrackModalReturnState?>,
    private val overlayState: MutableState<OverlayState>,
) : () -> Unit {
    override fun invoke() {
        applySelection()
    }

    private fun applySelection() {
        // Starts from the current parameters so other settings survive. Audio is re-enabled so the
        // override can apply even if audio had been turned off.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.trackIndex))
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .build()
        closeTrackModal(trackModalReturnState, overlayState)
    }
}
