/*
 * Merges channel-to-EPG ids and EPG listings into the view model's maps, then rebuilds the home
 * live channel list, pairing each media item with its current listing.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource

internal suspend fun MediaViewModel.applyHomeLiveChannels(
    epgIds: Map<Int, String>,
    epgById: Map<String, List<EpgListing>>,
    media: List<MediaSource>,
    currentByMediaId: Map<Int, EpgListing>
) {
    channelToEpgMap.putAll(epgIds)
    epgById.forEach { (epgId, listings) ->
        fullEpgData[epgId] = listings
    }
    homeLiveChannels = media.map { item ->
        HomeLiveChannel(
            item,
            currentByMediaId[item.id]
        )
    }
}
