package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity

/**
 * Flips the favorite flag of [item]. A newly starred item gets the current time as its
 * favorite date; an unstarred one gets 0.
 */
internal suspend fun toggleFavoriteUpdate(repository: MediaRepository, item: MediaEntity) {
    // The flag is inverted from the item passed in, so a stale item can undo a newer change.
    val newState = !item.isFavorite
    // Zero means no favorite date, so unstarring clears the stored time.
    val addedAt = if (newState) System.currentTimeMillis() else 0L
    repository.mediaDao.updateFavoriteWithDate(item.id, item.type, newState, addedAt)
}
