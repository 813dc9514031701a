/*
 * Maps an index to a null content type; items[index] is still read, so an index outside the list
 * throws.
 */
package com.example.mmtv.ui

class IndexedItemContentTypeNull(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
