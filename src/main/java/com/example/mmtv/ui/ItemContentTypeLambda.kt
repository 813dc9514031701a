/*
 * Turns a content-type function of the item into a content-type lookup by index into items.
 */
package com.example.mmtv.ui

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
