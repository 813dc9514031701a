/*
 * Adapts an item-based content-type function into an index-based lookup over items.
 */
package com.example.mmtv.ui

class ContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index ])
    }
}
