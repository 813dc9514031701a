/*
 * Gives each discovery row index a null content type, so all items share one type.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.HomeDiscoveryItem

internal class DiscoveryMediaRowContentType(
    private val items: List<HomeDiscoveryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
