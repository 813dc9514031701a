package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

/**
 * Action that passes its bound media to a selection callback when invoked.
 */
private class SelectMediaAction(
    private val onMediaSelected: (MediaSource) -> Unit,
    private val media: MediaSource,
) : () -> Unit {
    override fun invoke() {
        onMediaSelected(media)
    }
}
