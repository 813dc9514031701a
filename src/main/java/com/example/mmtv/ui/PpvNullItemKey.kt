/*
 * A key function that returns null for every item it is given.
 */
package com.example.mmtv.ui

object PpvNullItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
