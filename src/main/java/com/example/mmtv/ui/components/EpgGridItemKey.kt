/*
 * Turns a key function of index and channel into a key lookup that takes only the index into the
 * list.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

class EpgGridItemKey(
    private val key: (Int, MediaSource) -> Any,
    private val items: List<MediaSource>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
