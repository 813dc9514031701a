/*
 * Routes D-pad presses to fixed focus targets. Up goes to the timeline and Left to the audio icon.
 * Right goes to the next control, but only when onPlayNext is set. Down goes nowhere.
 */
package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

class VodNextKeyHandler(
    private val timelineFocusRequester: FocusRequester,
    private val audioIconFocusRequester: FocusRequester,
    private val onPlayNext: (() -> Unit)?,
    private val nextControlFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    timelineFocusRequester.requestFocus()
                }
                // True is returned for key-up as well, so neither half of an Up press reaches
                // other handlers.
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Consume key event but don't do anything
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    audioIconFocusRequester.requestFocus()
                }
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // With onPlayNext null, Right is still consumed and focus stays put.
                if (onPlayNext != null && nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    nextControlFocusRequester.requestFocus()
                }
                true
            }
            else -> false
        }
    }
}
