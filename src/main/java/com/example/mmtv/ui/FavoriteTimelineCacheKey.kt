/*
 * Identifies a favorite-channel timeline by channel order, time window and EPG revision.
 */
package com.example.mmtv.ui

data class FavoriteTimelineCacheKey(
    val orderedFavoriteChannelIds: List<Int>,
    val windowStartTimestamp: Long,
    val windowEndTimestamp: Long,
    val epgRevision: Long,
)
