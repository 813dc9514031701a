/*
 * Turns a per-item content-type function into an index lookup over a media list.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

private class ItemContentTypeAt(
    private val contentType: (MediaSource) -> Any?,
    private val items: List<MediaSource>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
