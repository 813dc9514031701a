/*
 * Routes D-pad presses to fixed focus targets. Up goes to the timeline and Left to the subtitle
 * icon. Right goes to the return-to-live control or, when onReturnToLive is null, to the
 * resize-mode control. Down does nothing.
 */
package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

class VodReturnToLiveKeyHandler(
    private val timelineFocusRequester: FocusRequester,
    private val subtitleIconFocusRequester: FocusRequester,
    private val onReturnToLive: (() -> Unit)?,
    private val returnToLiveFocusRequester: FocusRequester,
    private val resizeModeFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    timelineFocusRequester.requestFocus()
                }
                // Consumed on key-up too, so no other handler sees either half of the press.
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Consume key event but don't do anything
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    subtitleIconFocusRequester.requestFocus()
                }
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    // If onReturnToLive is null, Right skips that control and goes to resize mode.
                    // This assumes the return-to-live control is not focusable without the
                    // callback.
                    if (onReturnToLive != null) {
                        returnToLiveFocusRequester.requestFocus()
                    } else {
                        resizeModeFocusRequester.requestFocus()
                    }
                }
                // Every Right event returns true, including key-up and cases where requestFocus
                // does nothing.
                true
            }
            else -> false
        }
    }
}
