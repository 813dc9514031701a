/*
 * Maps an index to its list item, then maps that item to its content type.
 */
package com.example.mmtv.ui

class ItemsContentTypeLambda(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
