/*
 * When the effect is disposed, detaches the analytics listener and the video frame metadata
 * listener from the player, but only if details were visible.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.video.VideoFrameMetadataListener

internal class PlayerScreenAnalyticsDisposable(
    private val detailsVisible: Boolean,
    private val exoPlayer: ExoPlayer,
    private val listener: AnalyticsListener,
    private val frameListener: VideoFrameMetadataListener
) : DisposableEffectResult {
    override fun dispose() {
        // The flag is fixed when the object is built, so it reflects whether details were visible
        // when the effect was created.
        if (detailsVisible) {
            exoPlayer.removeAnalyticsListener(listener)
            exoPlayer.clearVideoFrameMetadataListener(frameListener)
        }
    }
}
