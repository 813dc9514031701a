/*
 * Consumes the back key's down event by moving focus to the top bar, or one step up when no top
 * bar requester is given.
 */
package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

internal class TopBarBackKeyHandler(
    private val topBarFocusRequester: FocusRequester?,
    private val focusManager: FocusManager,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        if (
            event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_BACK &&
            event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN
        ) {
            topBarFocusRequester?.requestFocus() ?: focusManager.moveFocus(FocusDirection.Up)
            return true
        }
        // Other keys and back key-up return false so they reach other handlers.
        return false
    }
}
