/*
 * Turns a key function that takes an index and an item into an index-only lookup for the continue
 * row.
 */
package com.example.mmtv.ui

class ContinueItemKey(
    val key: (Int, Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
