/*
 * Intercepts D-pad left only on the item at index 0 of the recent row, sending focus to the
 * nearest shown control. Every other key, and every other index, returns false and gets default
 * handling.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal class RecentRowKeyHandler(
    private val index: Int,
    private val thisItem: LazyItemScope,
    private val showAudioTracks: Boolean,
    private val audioFocusRequester: FocusRequester,
    private val showSubtitles: Boolean,
    private val subtitleFocusRequester: FocusRequester,
    private val favoriteButtonFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    private fun handle(it: NativeKeyEvent): Boolean {
        return when {
            index == 0 && it.keyCode == NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching {
                        // The target order is audio, then subtitles, then the favourite button.
                        // For example, subtitles shown and audio hidden sends focus to
                        // subtitleFocusRequester. One runCatching covers whichever branch runs.
                        if (showAudioTracks) {
                            audioFocusRequester.requestFocus()
                        } else if (showSubtitles) {
                            subtitleFocusRequester.requestFocus()
                        } else {
                            favoriteButtonFocusRequester.requestFocus()
                        }
                    }
                }
                true
            }
            else -> false
        }
    }

    override fun invoke(it: KeyEvent): Boolean {
        return handle(it.nativeKeyEvent)
    }
}
