/*
 * A click callback that passes its captured item to the selection callback, so remember can reuse
 * it for each item.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class ContinueMediaClick(
    val onMediaSelected: (MediaSource) -> Unit,
    val item: MediaSource,
) : () -> Unit {
    override fun invoke() {
        onMediaSelected(item)
    }
}
