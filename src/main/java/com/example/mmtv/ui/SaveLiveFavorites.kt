/*
 * Applies an edited TV favorites list: stores it, closes the dialog, rebuilds the FAVORITES live
 * category in the requested order, refreshes isFavorite flags in the other live categories and
 * forces the favorites EPG to be fetched again.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

internal fun MediaViewModel.saveLiveFavorites(updatedFavs: List<MediaSource>, orderedIds: List<Int>) {
        updateFavorites(updatedFavs)
        showTvFavoritesDialog = false
        val tvSet = orderedIds.toSet()

        // Ids missing from orderedIds get Int.MAX_VALUE and sort last; for example, orderedIds
        // [7,3] with favorites 3,9,7 gives 7,3,9.
        val updatedFavoriteLive = updatedFavs
                .filter { it.type == MediaType.LIVE }
                // Bevara ordningen i orderedIds
                .sortedBy { orderedIds.indexOf(it.id).let { idx -> if (idx == -1) Int.MAX_VALUE else idx } }

        // Uppdatera EPG mappingen för de favoriter vi har
        updatedFavoriteLive.forEach { fav ->
                channelToEpgMap[fav.id] = fav.epgId?.takeIf { it.isNotBlank() } ?: "stream:${fav.id}"
        }

        val updatedCategories = uiState.liveCategories.map { category ->
                if (category.categoryId == "FAVORITES") {
                        category.copy(items = updatedFavoriteLive)
                } else {
                        // Flags come from orderedIds rather than updatedFavs, so only ids in that
                        // list are marked favorite.
                        val updatedItems = category.items.map { item -> item.copy(isFavorite = item.id in tvSet) }
                        category.copy(items = updatedItems)
                }
        }
        uiState = uiState.copy(liveCategories = updatedCategories)

        // The index is looked up after the state update, and the EPG prefetch is given this
        // category position.
        val favCatIndex = uiState.liveCategories.indexOfFirst { it.categoryId == "FAVORITES" }
        if (favCatIndex >= 0) {
                // Forcera omhämtning av EPG för favoriterna
                preparedEpgCategoryIds.remove("FAVORITES")
                prefetchEpgForCategory(favCatIndex)
        }
        showStatusMessage("Favoritlistan för TV har uppdaterats")
}
