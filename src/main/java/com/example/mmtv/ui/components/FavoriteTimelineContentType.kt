/*
 * Gives every timeline row the same content type, so the lazy list treats them all as
 * interchangeable.
 */
package com.example.mmtv.ui.components

class FavoriteTimelineContentType(
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index] as TimelineRowUi
        return "favorite_timeline_channel"
    }
}
