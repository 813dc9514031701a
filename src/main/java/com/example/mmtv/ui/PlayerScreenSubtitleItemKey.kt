package com.example.mmtv.ui

import androidx.media3.common.Tracks

// Item key lambda for the subtitle track list.
internal class PlayerScreenSubtitleItemKey(
    private val key: (index: Int, item: Tracks.Group) -> Any,
    private val items: List<Tracks.Group>,
) : (Int) -> Any {
    /**
     * Maps a list index to the caller's key for that track group.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
