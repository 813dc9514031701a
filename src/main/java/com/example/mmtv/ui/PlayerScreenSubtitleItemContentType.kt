package com.example.mmtv.ui

import androidx.media3.common.Tracks

// Content type lambda for the subtitle track list; every item has no content type.
internal class PlayerScreenSubtitleItemContentType(
    private val items: List<Tracks.Group>,
) : (Int) -> Any? {
    /**
     * Always null, so all items share one content type; the lookup still checks the index.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
