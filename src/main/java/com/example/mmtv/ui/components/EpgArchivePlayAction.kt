/*
 * Click action for a guide entry that plays its archive by passing the entry's source listing to
 * the callback.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.EpgListing

internal class EpgArchivePlayAction(
    private val canPlayArchive: Boolean,
    private val onPlayArchive: (EpgListing) -> Unit,
    private val epg: EpgUiItem,
) : () -> Unit {

    override fun invoke() {
        // When archive playback is not allowed, the click does nothing.
        if (canPlayArchive) {
            onPlayArchive(epg.source)
        }
    }
}
