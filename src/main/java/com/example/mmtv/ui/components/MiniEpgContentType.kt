/*
 * Returns one fixed content type for every mini EPG row; reading items[index] still throws out of
 * range.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.EpgListing

class MiniEpgContentType(
    private val items: List<EpgListing>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "mini_epg"
    }
}
