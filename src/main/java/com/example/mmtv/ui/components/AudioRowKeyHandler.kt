/*
 * Moves focus between neighbouring controls when D-pad left or right is pressed on an audio row,
 * and is used as a Compose key-event callback. invoke takes the Android native event and passes it
 * to handle, whose Boolean says whether the event is consumed.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal class AudioRowKeyHandler(
    private val thisItem: LazyItemScope,
    private val showAudioTracks: Boolean,
    private val favoriteButtonFocusRequester: FocusRequester,
    private val audioFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    private fun handle(it: NativeKeyEvent): Boolean {
        return when (it.keyCode) {
            // Left is consumed on both key down and key up, so default focus search never handles
            // it. On key down only, focus moves to the favourite button, and runCatching swallows
            // any exception from requestFocus.
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching {
                        favoriteButtonFocusRequester.requestFocus()
                    }
                }
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // When showAudioTracks is false, right is not acted on, so focus handling falls
                // back to the default.
                if (showAudioTracks && it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching {
                        audioFocusRequester.requestFocus()
                    }
                }
                showAudioTracks // consume only when audio tracks are shown
            }
            else -> false
        }
    }

    override fun invoke(it: KeyEvent): Boolean {
        return handle(it.nativeKeyEvent)
    }
}
