/*
 * Refreshes movie and series data after a library sync. Repository and favorites/history reads run
 * on the caller's dispatcher, then the UI state, first-category items and the recently added list
 * are set on the main dispatcher. withExtras puts history and favorites rows ahead of the
 * categories, keeping only items whose category is among the synced categories for their type.
 */
package com.example.mmtv.ui

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.example.mmtv.repository.getJustCategories

/**
 * Synkar film- och seriebiblioteket och laddar om bägge kategorilistorna (med historik- och
 * favoritrader), de första kategoriernas innehåll och listan över nyligen tillagda.
 */
internal suspend fun MediaViewModel.refreshVodLibrarySync(creds: Triple<String, String, String>) {
    val (_, user, pass) = creds
    _repository.syncVodLibrary(user, pass)
    val movieCats = _repository.getJustCategories(MediaType.MOVIE, user, pass, true)
    val seriesCats = _repository.getJustCategories(MediaType.SERIES, user, pass, true)
    val allFavs = mediaDao.getFavorites()
    val currentHistory = sessionManager.getHistory()

    withContext(Dispatchers.Main) {
        uiState = uiState.copy(
            movieCategories = withExtras(movieCats, allFavs, currentHistory, MediaType.MOVIE),
            seriesCategories = withExtras(seriesCats, allFavs, currentHistory, MediaType.SERIES)
        )
        loadItemsForCategory(MediaType.MOVIE, movieCats.firstOrNull()?.categoryId)
        loadItemsForCategory(MediaType.SERIES, seriesCats.firstOrNull()?.categoryId)

        // Recently added entries outside the synced categories of their own type are dropped, and
        // this database read runs on the main dispatcher.
        _recentlyAdded.value = mediaDao.getRecentlyAdded()
            .filter { sessionManager.getSyncCategories(it.type).contains(it.categoryId) }
            .map { it.toMediaSource() }
    }
}

/** Lägger historik- och favoritraderna för [type] före kategorierna i [groupedData]. */
internal fun MediaViewModel.withExtras(
    groupedData: List<GroupedMedia>, allFavs: List<MediaEntity>, history: List<MediaSource>, type: MediaType
): List<GroupedMedia> {
    val items = allFavs.filter { it.type == type && sessionManager.getSyncCategories(type).contains(it.categoryId) }.map { it.toMediaSource() }
    // Only live favorites are ordered by favoriteDate, and other types keep the order returned by
    // getFavorites.
    val sortedItems = if (type == MediaType.LIVE) items.sortedBy { it.favoriteDate } else items
    val sortedHistory = history.filter { it.type == type && sessionManager.getSyncCategories(type).contains(it.categoryId) }
    // History comes first, then favorites, then the regular categories, so both extra rows are
    // present even when empty.
    return listOf(GroupedMedia("🕒 HISTORIK", sortedHistory, "HISTORY"), GroupedMedia("⭐ FAVORITER", sortedItems, "FAVORITES")) + groupedData
}
