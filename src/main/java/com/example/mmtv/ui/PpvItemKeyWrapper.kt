/*
 * Adapts a per-item key function to an index-based one via items[index].
 */
package com.example.mmtv.ui

class PpvItemKeyWrapper(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
