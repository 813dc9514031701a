/*
 * Loads the full item lists for every movie or series category in the UI state, skipping null ids,
 * history and favorites. It then writes the lists back into the state and refreshes the VOD
 * metadata index. If every such category already has items, only the index is refreshed. The fetch
 * runs on the IO dispatcher. loadingCategory marks the load while it runs and is cleared in
 * finally.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun MediaViewModel.runLoadAllItemsForType(type: MediaType, loadingKey: Pair<MediaType, String>) {
    val currentCategories = when(type) {
        MediaType.MOVIE -> uiState.movieCategories
        MediaType.SERIES -> uiState.seriesCategories
        else -> emptyList()
    }
    val realCategories = currentCategories.filter { it.categoryId != null && it.categoryId != "HISTORY" && it.categoryId != "FAVORITES" } // Filter out History AND Favorites
    // Other media types map to an empty list, so they always return here.
    if (realCategories.isEmpty()) return
    // Every category already has its items: only refresh the metadata index
    if (realCategories.none { it.items.isEmpty() }) {
        val allItemsFlat = realCategories.flatMap { it.items }
        updateVodMetadataIndex(type, allItemsFlat)
        return
    }

    loadingCategory = loadingKey

    try {
        // 1. Fetch the items of all real categories
        val categoryIds = realCategories.mapNotNull { it.categoryId }.toSet()
        val allItemsMap = withContext(Dispatchers.IO) {
            loadItemsByCategory(type, categoryIds)
        }

        // Stops before touching UI state if the coroutine was cancelled during the fetch.
        currentCoroutineContext().ensureActive()

        // 2. Update UI
        fun mapUpdate(shows: List<GroupedMedia>): List<GroupedMedia> {
            return shows.map { show ->
                // Only the loaded categories get their full item list
                val categoryId = show.categoryId?.takeIf { it in categoryIds }
                // A requested category with no returned items gets an empty list.
                if (categoryId != null) {
                    show.copy(items = allItemsMap[categoryId] ?: emptyList())
                } else {
                    show
                }
            }
        }

        if (type == MediaType.MOVIE) {
            uiState = uiState.copy(movieCategories = mapUpdate(uiState.movieCategories))
        } else if (type == MediaType.SERIES) {
            uiState = uiState.copy(seriesCategories = mapUpdate(uiState.seriesCategories))
        }
        updateVodMetadataIndex(type, allItemsMap.values.flatten())

    } finally {
        // Clears the flag only if no later call has set its own key in the meantime.
        if (loadingCategory == loadingKey) {
            loadingCategory = null
        }
    }
}
