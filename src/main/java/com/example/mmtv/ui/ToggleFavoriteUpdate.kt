/*
 * Propagates a favorite toggle into view-model state: the selected item's copy, the live, movie
 * and series category grids, and the favorites list reloaded from the database.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

internal suspend fun MediaViewModel.toggleFavoriteUpdate(media: MediaSource, newFavStatus: Boolean) {
                // A null selection, or one with a different id, is left unchanged.
                selectedMedia?.let { current ->
                        if (current.id == media.id) {
                                selectedMedia = current.copy(isFavorite = newFavStatus)
                        }
                }

                // Uppdatera grid i alla kategorier
                val updatedLive =
                        updateFavoriteInCategory(uiState.liveCategories, media.id, newFavStatus, MediaType.LIVE)
                val updatedMovies =
                        updateFavoriteInCategory(uiState.movieCategories, media.id, newFavStatus, MediaType.MOVIE)
                val updatedSeries =
                        updateFavoriteInCategory(uiState.seriesCategories, media.id, newFavStatus, MediaType.SERIES)

                // All three category lists are replaced in a single state copy.
                uiState = uiState.copy(
                        liveCategories = updatedLive,
                        movieCategories = updatedMovies,
                        seriesCategories = updatedSeries
                )

                // Only live toggles clear FAVORITES from the prepared EPG set.
                if (media.type == MediaType.LIVE) {
                        // Forcera att EPG i FAVORITES omhämtas
                        preparedEpgCategoryIds.remove("FAVORITES")
                }

                // Ladda om favoriterna, begränsat till synkade kategorier för respektive typ
                val allFavs = mediaDao.getFavorites()
                // Favorites are reloaded from the database and kept only when their category is
                // among the synced categories for their type.
                val filteredFavs = allFavs.filter { it.categoryId in sessionManager.getSyncCategories(it.type) }
                updateFavorites(filteredFavs.map { it.toMediaSource() })
}
