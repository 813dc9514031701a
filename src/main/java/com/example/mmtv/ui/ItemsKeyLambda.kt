/*
 * Maps an index to its list item and derives the key from that item.
 */
package com.example.mmtv.ui

class ItemsKeyLambda(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
