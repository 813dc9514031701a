/*
 * Turns a per-item key function into an index lookup over a media list.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

private class ItemKeyAt(
    private val key: (MediaSource) -> Any,
    private val items: List<MediaSource>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
