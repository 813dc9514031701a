/*
 * Handles D-pad left and right on the playback row. Left moves focus to the TV guide. Right moves
 * it to the subtitle control or, failing that, the audio control. invoke forwards the native event
 * to handle.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal class PlaybackRowKeyHandler(
    private val thisItem: LazyItemScope,
    private val showSubtitles: Boolean,
    private val showAudioTracks: Boolean,
    private val tvGuideFocusRequester: FocusRequester,
    private val subtitleFocusRequester: FocusRequester,
    private val audioFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    private fun handle(it: NativeKeyEvent): Boolean {
        return when (it.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching { tvGuideFocusRequester.requestFocus() }
                }
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    // Subtitles take priority: when both are shown, right goes to
                    // subtitleFocusRequester and the audio requester is never tried.
                    if (showSubtitles) {
                        runCatching { subtitleFocusRequester.requestFocus() }
                    } else if (showAudioTracks) {
                        runCatching { audioFocusRequester.requestFocus() }
                    }
                }
                // Right is consumed only when at least one target is shown. With neither shown it
                // returns false, and default focus search moves focus instead.
                showSubtitles || showAudioTracks
            }
            else -> false
        }
    }

    override fun invoke(it: KeyEvent): Boolean {
        return handle(it.nativeKeyEvent)
    }
}
