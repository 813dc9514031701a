/*
 * Records media as the focused item whenever its component gains focus. Losing focus leaves the
 * previous value in place rather than clearing it.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.example.mmtv.model.MediaSource

private class FocusedMediaTracker(
    private val media: MediaSource,
    private val focusedMediaState: MutableState<MediaSource?>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            focusedMediaState.value = media
        }
    }
}
