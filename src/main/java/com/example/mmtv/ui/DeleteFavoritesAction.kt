/*
 * Clears every favourite across live, movie and series categories. Each FAVORITES category is
 * emptied, every other item's favourite flag is cleared, and the whole state is replaced in one
 * assignment. The favourites list in the view model is then emptied, and the selected media is
 * updated to match.
 */
package com.example.mmtv.ui

internal class DeleteFavoritesAction(private val model: MediaViewModel) {
    fun run() {
        model.uiState = model.uiState.copy(
            liveCategories = model.uiState.liveCategories.map { cat ->
                if (cat.categoryId == "FAVORITES") cat.copy(items = emptyList())
                else cat.copy(items = cat.items.map { it.copy(isFavorite = false) })
            },
            movieCategories = model.uiState.movieCategories.map { cat ->
                if (cat.categoryId == "FAVORITES") cat.copy(items = emptyList())
                else cat.copy(items = cat.items.map { it.copy(isFavorite = false) })
            },
            seriesCategories = model.uiState.seriesCategories.map { cat ->
                if (cat.categoryId == "FAVORITES") cat.copy(items = emptyList())
                else cat.copy(items = cat.items.map { it.copy(isFavorite = false) })
            }
        )
        model.updateFavorites(emptyList())

        // The selection is copied only when it is flagged, so a non-favourite selection is left as
        // the same object.
        model.selectedMedia?.let { media ->
            if (media.isFavorite) {
                model.selectedMedia = media.copy(isFavorite = false)
            }
        }
    }
}
