/*
 * Loads recently added entities, keeps those whose category is selected for their media type, and
 * maps them to MediaSource.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

internal class RecentlyAddedFilter(
    private val model: MediaViewModel,
    private val selected: Map<MediaType, Set<String>>
) {
    suspend operator fun invoke(): List<MediaSource> =
        model.mediaDao.getRecentlyAdded()
            .filter { entity ->
                selected.getValue(entity.type).contains(entity.categoryId)
            }
            .map { model.toMediaSource(it) }
}
