/*
 * Runs the same batched, grouped fetch as the two-day overload, but over a window the caller
 * gives.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.EpgListing

/**
 * The listings of [epgIds] that overlap the window from start to end.
 */
suspend fun MediaRepository.getEpgForChannels(epgIds: Collection<String>, windowStartTimestamp: Long, windowEndTimestamp: Long): Map<String, List<EpgListing>> {
    // An empty or reversed window, such as start 100 and end 100, returns an empty map without
    // querying.
    if (epgIds.isEmpty() || windowEndTimestamp <= windowStartTimestamp) return emptyMap()
    
    return epgIds.distinct()
        .chunked(900)
        .flatMap { batch ->
            mediaDao.getEpgForChannelsWithLimit(
                batch,
                windowStartTimestamp,
                windowEndTimestamp
            )
        }
        .groupBy { it.epgId }
        .mapValues { (_, entries) -> entries.map { toEpgListing(it) } }
}
