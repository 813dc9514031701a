/*
 * Snapshot of favorite timeline loading; defaults give an idle state with no rows, zero window and
 * revision, and no cache key.
 */
package com.example.mmtv.ui

data class FavoriteTimelineState(
    val status: FavoriteTimelineStatus = FavoriteTimelineStatus.IDLE,
    val rows: List<FavoriteTimelineRow> = emptyList(),
    val windowStartTimestamp: Long = 0L,
    val windowEndTimestamp: Long = 0L,
    val epgRevision: Long = 0L,
    val cacheKey: FavoriteTimelineCacheKey? = null,
    val errorMessage: String? = null,
)
