/*
 * Adapts a per-item contentType function to an index-based one by reading items[index].
 */
package com.example.mmtv.ui

class PpvItemContentTypeWrapper(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
