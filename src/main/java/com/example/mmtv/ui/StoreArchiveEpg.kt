/*
 * Stores archive EPG listings per media id, replacing any earlier list.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource

internal suspend fun MediaViewModel.storeArchiveEpg(media: MediaSource, listings: List<EpgListing>) {
    archiveEpgData[media.id] = listings
}
