/*
 * Turns a key function of index and discovery item into a lazy list key lookup by index.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.HomeDiscoveryItem

internal class DiscoveryMediaRowKey(
    private val key: (index: Int, HomeDiscoveryItem) -> Any,
    private val items: List<HomeDiscoveryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
