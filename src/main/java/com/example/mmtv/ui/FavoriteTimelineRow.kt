/*
 * Holds one channel's EPG id and program listings for a timeline row.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource

data class FavoriteTimelineRow(
    val channel: MediaSource,
    val epgId: String,
    val programs: List<EpgListing>,
)
