/*
 * Moves focus back to the selected live category when D-pad Left is pressed. The selected index is
 * read when the event arrives, so this follows any later change in selection.
 */
package com.example.mmtv.ui

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class CategoryKeyHandler(
    private val categoryFocusRequesters: Map<Int, FocusRequester>,
    private val selectedCategoryIndexState: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        return if (key.keyCode == NativeKeyEvent.KEYCODE_DPAD_LEFT && key.action == NativeKeyEvent.ACTION_DOWN) {
            categoryFocusRequesters[selectedCategoryIndexState.intValue]?.safeFocus()
            // Returns true even when no requester matches, so Left is consumed either way.
            true
        } else {
            false
        }
    }
}
