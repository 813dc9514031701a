/*
 * Binds one history channel to a click callback and passes that channel on every call.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

internal class RecentChannelClickAction(
    private val onRecentChannelClick: (MediaSource) -> Unit,
    private val historyItem: MediaSource
) : () -> Unit {
    override fun invoke() {
        onRecentChannelClick(historyItem)
    }
}
