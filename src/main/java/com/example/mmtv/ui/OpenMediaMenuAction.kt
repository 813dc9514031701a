package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import com.example.mmtv.model.MediaSource

/**
 * Action that writes its bound media into a shared state holder when invoked.
 */
internal class OpenMediaMenuAction(
    private val media: MediaSource,
    private val mediaToShowMenu: MutableState<MediaSource?>,
) : () -> Unit {
    override fun invoke() {
        mediaToShowMenu.value = media
    }
}
