/*
 * Gives the media row's content type. It checks the index and returns null for every item.
 */
package com.example.mmtv.ui

class MediaRowItemContentType(
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
