/*
 * A function object that ignores the item and always returns null as its key.
 */
package com.example.mmtv.ui

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
