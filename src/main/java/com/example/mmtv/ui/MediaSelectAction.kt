/*
 * Binds one item to onMediaSelected so it can be passed where a no-argument callback is expected.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class MediaSelectAction(
    private val onMediaSelected: (MediaSource) -> Unit,
    private val item: MediaSource
) : () -> Unit {
    override fun invoke() {
        onMediaSelected(item)
    }
}
