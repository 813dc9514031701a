/*
 * Fetches listings for many EPG ids at once, from one hour ago to two days ahead, grouped by id.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.EpgListing

suspend fun MediaRepository.getEpgForChannels(epgIds: Collection<String>): Map<String, List<EpgListing>> {
    if (epgIds.isEmpty()) return emptyMap()

    val now = System.currentTimeMillis() / 1000L
    val twoDaysFromNow = now + 86400L * 2

    // Duplicate ids are dropped and the rest go in batches of 900; ids with no rows are absent
    // from the map.
    return epgIds.distinct()
        .chunked(900)
        .flatMap { batch ->
            mediaDao.getEpgForChannelsWithLimit(
                batch,
                now - 3600,
                twoDaysFromNow
            )
        }
        .groupBy { it.epgId }
        .mapValues { (_, entries) -> entries.map { toEpgListing(it) } }
}
