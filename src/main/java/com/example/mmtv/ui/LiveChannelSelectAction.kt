/*
 * Binds one live channel so that invoking it passes that channel's media to the selection
 * callback.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class LiveChannelSelectAction(
    private val onMediaSelected: (MediaSource) -> Unit,
    private val channel: HomeLiveChannel,
) : () -> Unit {
    override fun invoke() {
        onMediaSelected(channel.media)
    }
}
