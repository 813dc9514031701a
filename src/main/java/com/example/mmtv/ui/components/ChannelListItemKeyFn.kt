/*
 * Turns a key function that takes an index and an item into an index-only lookup by reading the
 * item at that index.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

internal class ChannelListItemKeyFn(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<MediaSource>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any =
        key(index, items[index])
}
