/*
 * Fetches category groups from the repository for sync options, except for the live type when live
 * categories are skipped.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaType
import com.example.mmtv.repository.getJustCategories

internal suspend fun MediaViewModel.loadSyncCategoryOptions(
    type: MediaType,
    skipLiveCategories: Boolean,
    user: String,
    pass: String,
    forceRefresh: Boolean
): List<GroupedMedia> {
    // Returns early without calling the repository.
    if (skipLiveCategories && type == MediaType.LIVE) {
        return emptyList()
    }
    return _repository.getJustCategories(type, user, pass, forceRefresh, true)
}
