/*
 * Adapts an index-and-item key function into a lookup that takes only the index.
 */
package com.example.mmtv.ui

class IndexedKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
