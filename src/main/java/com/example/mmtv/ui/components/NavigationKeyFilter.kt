/*
 * Returns true only for D-pad up and down, on either action. As a key handler it therefore
 * consumes vertical moves and passes every other key on.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal object NavigationKeyFilter : (KeyEvent) -> Boolean {
    private fun isVerticalKey(it: NativeKeyEvent): Boolean = when (it.keyCode) {
        NativeKeyEvent.KEYCODE_DPAD_UP, NativeKeyEvent.KEYCODE_DPAD_DOWN -> true
        else -> false
    }

    override fun invoke(it: KeyEvent): Boolean {
        return isVerticalKey(it.nativeKeyEvent)
    }
}
