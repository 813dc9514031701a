/*
 * Key handler for channel rows that switches the overlay state to the category list on a D-pad
 * left press and leaves every other key unconsumed.
 */
package com.example.mmtv.ui.components

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

internal class ChannelKeyHandler(
    private val onOverlayStateChange: (String) -> Unit,
) : (KeyEvent) -> Boolean {

    // D-pad left on a channel row returns to the category list.
    override fun invoke(event: KeyEvent): Boolean {
        // Only the key-down action matches, so the key-up of the same press is not acted on a
        // second time.
        if (event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT &&
            event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN
        ) {
            onOverlayStateChange("CATEGORIES")
            return true
        }
        // Returning false lets the event continue to other handlers.
        return false
    }
}
