/*
 * Adapts a two-argument item key into the index-only form by looking up the EPG listing.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.EpgListing

class MiniEpgItemKey(
    private val key: ((Int, Any?) -> Any),
    private val items: List<EpgListing>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
