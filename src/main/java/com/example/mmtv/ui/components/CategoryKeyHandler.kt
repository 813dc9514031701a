/*
 * Key callback for a category row: a D-pad right press records the selection and opens the channel
 * list.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.input.key.KeyEvent

import com.example.mmtv.ui.MediaViewModel

internal class CategoryKeyHandler(
    private val index: Int,
    private val onOverlayStateChange: (String) -> Unit,
    private val viewModel: MediaViewModel,
    private val onCategorySelected: (Int) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // D-pad right on a category opens its channel list
        if (keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT &&
            keyEvent.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN
        ) {
            // These are the same steps as CategoryClickAction, so a click and D-pad right lead to
            // the same state.
            measuredCategorySelected(viewModel, onCategorySelected, index)
            onOverlayStateChange("CHANNELS")
            // Returning true consumes the press so no other handler receives it.
            return true
        }

        // Other keys, and the key-up half of D-pad right, pass on unhandled.
        return false
    }
}
