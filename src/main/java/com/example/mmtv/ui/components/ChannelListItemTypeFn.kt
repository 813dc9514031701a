package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

internal class ChannelListItemTypeFn(
    private val items: List<MediaSource>,
) : (Int) -> Any {

    // Every channel row shares the same content type.
    override fun invoke(index: Int): Any {
        // The result is unused, but an out-of-range index still throws.
        items[index]
        return "channel"
    }
}
