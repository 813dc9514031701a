/*
 * Rebuilds the live category list with two fixed groups in front, one for all channels and one for
 * favorites, stores it in uiState, then starts loading the first real category and returns that
 * Job.
 */
package com.example.mmtv.ui

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Job

internal fun MediaViewModel.showLiveFavorites(
        allFavs: List<MediaEntity>,
        liveData: List<GroupedMedia>
    ): Job {
            // Keeps only live favorites whose category is among the synced live categories, sorted
            // ascending by favoriteDate.
            val filteredFavs = allFavs.filter { it.type == MediaType.LIVE && it.categoryId in sessionManager.getSyncCategories(MediaType.LIVE) }.map { it.toMediaSource() }.sortedBy { it.favoriteDate }
            val favoriteGrouped = listOf(
                GroupedMedia("📺 ALLA KANALER", emptyList(), "ALL_CHANNELS"),
                GroupedMedia("⭐ FAVORITER", filteredFavs, "FAVORITES")
            )
            uiState = uiState.copy(
                liveCategories = favoriteGrouped + liveData
            )
            // When liveData is empty, loadItemsForCategory receives a null category id.
            val firstId = liveData.firstOrNull()?.categoryId
            return loadItemsForCategory(MediaType.LIVE, firstId)
        }
