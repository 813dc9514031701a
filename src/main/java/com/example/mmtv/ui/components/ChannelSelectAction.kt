/*
 * Click action that passes its bound channel to the selection callback when invoked.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

internal class ChannelSelectAction(
    private val onMediaSelected: (MediaSource) -> Unit,
    private val item: MediaSource,
) : () -> Unit {

    override fun invoke() {
        onMediaSelected(item)
    }
}
