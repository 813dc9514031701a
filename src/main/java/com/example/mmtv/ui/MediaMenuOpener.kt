/*
 * When invoked, stores its bound media in mediaToShowMenuState, marking that item as the one whose
 * menu to show.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState

import com.example.mmtv.model.MediaSource

private class MediaMenuOpener(
    private val media: MediaSource,
    private val mediaToShowMenuState: MutableState<MediaSource?>
) : () -> Unit {
    override fun invoke() {
        mediaToShowMenuState.value = media
    }
}
