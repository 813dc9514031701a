/*
 * On gaining focus, stores media in the shared focused state and then passes it to onItemFocused.
 * Focus loss triggers neither, so the last focused media stays set.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.example.mmtv.model.MediaSource

internal class MediaFocusListener(
    private val media: MediaSource,
    private val onItemFocused: (MediaSource?) -> Unit,
    private val focusedMediaState: MutableState<MediaSource?>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            focusedMediaState.value = media
            onItemFocused(media)
        }
    }
}
