package com.example.mmtv.repository

import com.example.mmtv.model.EpgListing

/**
 * The end timestamp comes before the start in the parameters.
 */
suspend fun MediaRepository.getEpgForChannels(epgIds: Collection<String>, windowEndTimestamp: Long, windowStartTimestamp: Long): Map<String, List<EpgListing>> {
    // No ids, or an empty or inverted window, skips querying entirely.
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
