/*
 * On disposal, clears the listener's compatibility recovery and detaches the listener from the
 * player. For media that is not live, it then saves or clears the resume position based on where
 * playback stopped.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.example.mmtv.api.SessionManager
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

internal class PlayerScreenPlaybackDisposable(
    private val listener: PlayerScreenPlaybackListener,
    private val exoPlayer: ExoPlayer,
    private val media: MediaSource?,
    private val sessionManager: SessionManager,
    private val currentPlaybackId: String
) : DisposableEffectResult {
    override fun dispose() {
        listener.clearCompatibilityRecovery()
        exoPlayer.removeListener(listener)
        val currentMedia = media
        // Null media and live media keep no resume position.
        if (currentMedia != null && currentMedia.type != MediaType.LIVE) {
            val position = exoPlayer.currentPosition
            val duration = exoPlayer.duration
            when {
                // This saves only after more than 10 s and while more than 5 s remain, and an
                // unknown duration counts as not near the end. With a duration of 120 s, stopping
                // at 60 s saves the position, while stopping at 117 s clears it.
                position > 10_000L && (duration == C.TIME_UNSET || position < duration - 5_000L) -> {
                    sessionManager.savePlaybackPosition(currentPlaybackId, position, duration)
                }
                // Early stops fall through both branches: at 5 s into a long video, any earlier
                // saved position is left as it was.
                duration != C.TIME_UNSET && position >= duration - 5_000L -> {
                    sessionManager.clearPlaybackPosition(currentPlaybackId)
                }
            }
        }
    }
}
