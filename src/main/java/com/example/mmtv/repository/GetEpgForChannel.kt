/*
 * Finds listings for one channel: cache first, then the database by EPG id, then a fuzzy name
 * match; only non-empty results are cached, keyed by the id, else by the name.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.EpgListing

suspend fun MediaRepository.getEpgForChannel(epgId: String?, channelName: String?): List<EpgListing> {
    val key = epgId ?: channelName ?: return emptyList()
    epgCache[key]?.let { return it }

    // Times are in seconds, and the window runs from one hour ago to two days ahead.
    val now = System.currentTimeMillis() / 1000L
    val twoDaysFromNow = now + 86400L * 2

    if (epgId != null) {
        val dbResults = mediaDao.getEpgForChannelWithLimit(
            epgId,
            now - 3600,
            twoDaysFromNow
        )
        if (dbResults.isNotEmpty()) {
            val listings = dbResults.map { toEpgListing(it) }
            epgCache[key] = listings
            return listings
        }
    }

    // Fall back to matching by channel name
    channelName?.let {
        val cleanName = getSearchName(it)
        val searchResults = mediaDao.findEpgByFuzzyName(
            it,
            cleanName,
            epgId,
            now - 3600,
            twoDaysFromNow
        )
        if (searchResults.isNotEmpty()) {
            val listings = searchResults.map { entity -> toEpgListing(entity) }
            epgCache[key] = listings
            return listings
        }
    }

    // Misses are not cached, so each later call for this key queries again.
    return emptyList()
}
