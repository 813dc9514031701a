/*
 * Stores a channel's full listing in the shared model and marks its EPG id loaded. It then caches
 * the listing airing at now under cacheKey.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing

internal class CacheCurrentListing(
    private val model: MediaViewModel,
    private val finalEpgId: String,
    private val epg: List<EpgListing>,
    private val cacheKey: String,
    private val now: Long
) {
    fun run() {
        model.fullEpgData.set(finalEpgId, epg)
        model.loadedFullEpgIds.add(finalEpgId)

        // Listing airing at `now`; missing timestamps count as 0.
        val listing = epg.firstOrNull {
            (it.startTimestamp ?: 0L) <= now && (it.stopTimestamp ?: 0L) > now
        }

        // If no listing spans now, the cache entry is left untouched.
        listing?.let { model.currentEpgCache.set(cacheKey, it) }
    }
}
