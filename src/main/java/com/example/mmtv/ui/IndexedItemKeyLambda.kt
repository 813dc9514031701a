package com.example.mmtv.ui

/**
 * Adapts a key function taking both index and item into a key lookup by index alone.
 */
class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
