/*
 * Handles D-pad left on a subtitle row. On key down, focus goes to subtitleFocusRequester when
 * showSubtitles is true, and to the favourite button otherwise.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal class SubtitleRowKeyHandler(
    private val thisItem: LazyItemScope,
    private val showSubtitles: Boolean,
    private val subtitleFocusRequester: FocusRequester,
    private val favoriteButtonFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    private fun handle(it: NativeKeyEvent): Boolean {
        return when (it.keyCode) {
            // Left is consumed on every action, so default focus movement never runs for it, and
            // runCatching swallows exceptions from requestFocus. Right and all other keys return
            // false and fall through.
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching {
                        if (showSubtitles) {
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
