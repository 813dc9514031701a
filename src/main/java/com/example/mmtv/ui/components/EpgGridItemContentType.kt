package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

class EpgGridItemContentType(
    private val items: List<MediaSource>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Still throws for an out-of-range index, though the item is unused.
        items[index]
        // Every item shares the same (null) content type
        return null
    }
}
