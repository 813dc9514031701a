/*
 * Returns one fixed content type for every recent channel row; reading items[index] still throws
 * out of range.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.MediaSource

class RecentChannelContentType(
    private val items: List<MediaSource>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "recent_channel"
    }
}
