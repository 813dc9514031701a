/*
 * Always returns null as the content type, although the list read still range-checks the index.
 */
package com.example.mmtv.ui

class IndexedContentTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
