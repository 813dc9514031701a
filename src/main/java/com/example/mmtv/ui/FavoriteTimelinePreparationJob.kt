/*
 * Builds the programme timeline of the favorite live channels for one time window and publishes
 * its progress as LOADING, then EMPTY, READY or ERROR. Every publish goes through
 * publishFavoriteTimelineIfCurrent with the caller's generation. It returns early when an equal
 * cache key is already READY or EMPTY for that generation. The cancellation checks between steps
 * let a superseded job stop without publishing.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import com.example.mmtv.repository.getEpgForChannels

/** Builds the favorites timeline for the window and publishes it only while [generation] is current. */
internal suspend fun MediaViewModel.prepareFavoriteTimelineJob(
    favoritesSnapshot: List<MediaSource>,
    windowStart: Long,
    windowEnd: Long,
    epgRevision: Long,
    generation: Long
) {
    // Declared outside the try so the ERROR state can carry the key; it stays null if the failure
    // happens before the key is built.
    var cacheKey: FavoriteTimelineCacheKey? = null
    try {
        // Non-live favorites are dropped, and the rest are sorted ascending by favoriteDate, which
        // fixes both the row order and the id order inside the cache key.
        val favoriteLive = favoritesSnapshot
            .asSequence()
            .filter { it.type == MediaType.LIVE }
            .sortedBy { it.favoriteDate }
            .toList()

        // Adding, removing or reordering a favorite, moving the window or a new epgRevision each
        // changes the key and forces a rebuild.
        cacheKey = FavoriteTimelineCacheKey(
            orderedFavoriteChannelIds = favoriteLive.map { it.id },
            windowStartTimestamp = windowStart,
            windowEndTimestamp = windowEnd,
            epgRevision = epgRevision
        )

        // Identical data that is already ready or empty is not loaded again.
        val alreadyReady = synchronized(favoriteTimelineLock) {
            // Generation and state are read together under favoriteTimelineLock so the comparison
            // sees one consistent pair.
            generation == favoriteTimelineGeneration &&
                _favoriteTimelineState.value.let { current ->
                    current.cacheKey == cacheKey &&
                        (current.status == FavoriteTimelineStatus.READY ||
                            current.status == FavoriteTimelineStatus.EMPTY)
                }
        }
        // Nothing is published on this path, so the existing READY or EMPTY state stays untouched.
        if (alreadyReady) return

        // If LOADING cannot be published, the job ends before any EPG lookup.
        if (!publishFavoriteTimelineIfCurrent(generation, FavoriteTimelineState(
                FavoriteTimelineStatus.LOADING,
                windowStartTimestamp = windowStart,
                windowEndTimestamp = windowEnd,
                epgRevision = epgRevision,
                cacheKey = cacheKey
            ))) return

        // EMPTY also carries the cache key, so an identical later request takes the alreadyReady
        // shortcut.
        if (favoriteLive.isEmpty()) {
            publishFavoriteTimelineIfCurrent(generation, FavoriteTimelineState(
                FavoriteTimelineStatus.EMPTY,
                windowStartTimestamp = windowStart,
                windowEndTimestamp = windowEnd,
                epgRevision = epgRevision,
                cacheKey = cacheKey
            ))
            return
        }

        currentCoroutineContext().ensureActive()
        // The EPG id is resolved in this order: a non-blank channelToEpgMap entry, else a
        // non-blank source.epgId, else a synthetic id; for example, channel 42 with neither gives
        // "stream:42".
        val epgByChannelId = favoriteLive.associate { source ->
            source.id to (channelToEpgMap[source.id]?.takeIf { it.isNotBlank() }
                ?: source.epgId?.takeIf { it.isNotBlank() }
                ?: "stream:${source.id}")
        }
        // A single repository call covers every channel; the values may repeat when channels share
        // an EPG id.
        val programsByEpgId = _repository.getEpgForChannels(
            epgByChannelId.values,
            windowStart,
            windowEnd
        )
        currentCoroutineContext().ensureActive()
        val rows = favoriteLive.map { channel ->
            currentCoroutineContext().ensureActive()
            // getValue cannot miss, because every favorite's id was put into epgByChannelId above.
            val epgId = epgByChannelId.getValue(channel.id)
            // A channel with no programmes gets an empty row, and channels sharing an EPG id get
            // the same programme list.
            FavoriteTimelineRow(channel, epgId, programsByEpgId[epgId].orEmpty().toList())
        }
        currentCoroutineContext().ensureActive()
        publishFavoriteTimelineIfCurrent(generation, FavoriteTimelineState(
            status = FavoriteTimelineStatus.READY,
            rows = rows,
            windowStartTimestamp = windowStart,
            windowEndTimestamp = windowEnd,
            epgRevision = epgRevision,
            cacheKey = cacheKey
        ))
    } catch (error: CancellationException) {
        // Rethrown so cancellation ends the coroutine instead of being published as ERROR.
        throw error
    } catch (error: Exception) {
        // The fixed message is used only when the exception has no message of its own.
        publishFavoriteTimelineIfCurrent(generation, FavoriteTimelineState(
            FavoriteTimelineStatus.ERROR,
            errorMessage = error.message ?: "Kunde inte läsa in favoriternas TV-tablå",
            windowStartTimestamp = windowStart,
            windowEndTimestamp = windowEnd,
            epgRevision = epgRevision,
            cacheKey = cacheKey
        ))
    }
}
