/*
 * Builds category-only GroupedMedia entries for one media type. Unless includeUnselected is true,
 * it keeps only the categories whose id is in the session's sync categories.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaType

internal suspend fun MediaRepository.getJustCategories(type: MediaType, user: String, pass: String, forceRefresh: Boolean, includeUnselected: Boolean = false): List<GroupedMedia> {
        val categories = when (type) {
            MediaType.LIVE -> getLiveCategories(user, pass, forceRefresh)
            MediaType.MOVIE -> getMovieCategories(user, pass, forceRefresh)
            MediaType.SERIES -> getSeriesCategories(user, pass, forceRefresh)
        }
        
        val filteredCats = if (includeUnselected) categories else {
            categories.filter { session.getSyncCategories(type).contains(it.categoryId) }
        }

        // Each entry has the category name, an empty item list and the category id.
        return filteredCats.map { GroupedMedia(it.categoryName, emptyList(), it.categoryId) }
    }
