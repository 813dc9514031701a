/*
 * Handles the Back key, acting only on key-down so the matching key-up is returned unhandled. With
 * immediate navigation on and a callback present, Back invokes onBackPressed. Otherwise Back moves
 * focus up one level: from the sidebar to the top bar, or from anywhere else to the currently
 * selected live or VOD category.
 */
package com.example.mmtv.ui

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class BackKeyHandler(
    private val backNavigatesImmediately: Boolean,
    private val onBackPressed: (() -> Unit)?,
    private val isLive: Boolean,
    private val categoryFocusRequesters: Map<Int, FocusRequester>,
    private val vodCategoryFocusRequesters: Map<VodCategoryKey, FocusRequester>,
    private val topBarFocusRequester: FocusRequester?,
    private val isSidebarFocusedState: MutableState<Boolean>,
    private val selectedCategoryIndexState: MutableIntState,
    private val selectedVodCategoryKeyState: MutableState<VodCategoryKey>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        var handled = false

        if (key.keyCode == NativeKeyEvent.KEYCODE_BACK && key.action == NativeKeyEvent.ACTION_DOWN) {
            if (backNavigatesImmediately && onBackPressed != null) {
                onBackPressed.invoke()
                handled = true
            } else {
                if (isSidebarFocusedState.value) {
                    topBarFocusRequester?.safeFocus()
                    // Returns false when there is no top bar requester, so the event is left for
                    // other handlers.
                    handled = topBarFocusRequester != null
                } else {
                    if (isLive) {
                        categoryFocusRequesters[selectedCategoryIndexState.intValue]?.safeFocus()
                    } else {
                        vodCategoryFocusRequesters[selectedVodCategoryKeyState.value]?.safeFocus()
                    }
                    // The event is consumed even when no requester matches the selected index or
                    // key, so Back is swallowed here even if focus did not move.
                    handled = true
                }
            }
        }
        return handled
    }
}
