/*
 * Builds each lazy-list key by passing the index and its raw item to the supplied key function.
 */
package com.example.mmtv.ui.components

class FavoriteTimelineItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
