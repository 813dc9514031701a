/*
 * Turns a key function of the item into a key lookup by index into items.
 */
package com.example.mmtv.ui

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
