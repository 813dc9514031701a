/*
 * Maps media ids to EPG ids, skipping items without one; a repeated media id keeps the last value.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal suspend fun buildEpgMappings(items: List<MediaSource>): HashMap<Int, String> {
    val epgIds = HashMap<Int, String>(items.size)
    items.forEach { media ->
        media.epgId?.let { epgId ->
            epgIds[media.id] = epgId
        }
    }
    return epgIds
}
