/*
 * Moves focus back to a category when D-pad Left is pressed on a PPV item. The category is the one
 * whose index the shared MutableIntState holds at key time. The handler is a (KeyEvent) ->
 * Boolean, so it can go straight into onKeyEvent.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

class PpvCategoryKeyHandler(
    private val categoryFocusRequesters: Map<Int, FocusRequester>,
    private val selectedCategoryIndexDelegate: MutableIntState
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    // Returns true even when no requester is stored for the index, so the press is
                    // still consumed.
                    categoryFocusRequesters[selectedCategoryIndexDelegate.intValue]?.safeFocus()
                    true
                } else {
                    // Key-up for Left falls through, so only the down press is consumed.
                    false
                }
            }
            else -> false
        }
    }
}

/**
 * Turns a requestFocus that throws IllegalStateException into a no-op, so a key press cannot crash
 * the screen.
 */
internal fun FocusRequester.safeFocus() {
    try {
        requestFocus()
    } catch (e: IllegalStateException) {
        // The requester may not be attached to a focus target yet
    }
}

