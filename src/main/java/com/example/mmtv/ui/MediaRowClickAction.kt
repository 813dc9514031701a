/*
 * A click callback that hands its captured item to onMediaClick, so it can be remembered for each
 * item.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class MediaRowClickAction(
    val onMediaClick: (MediaSource) -> Unit,
    val item: MediaSource,
) : () -> Unit {
    override fun invoke() {
        onMediaClick(item)
    }
}
