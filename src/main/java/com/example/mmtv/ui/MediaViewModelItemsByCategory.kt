/*
 * Builds a per-category map of one media type's items, with each list ordered newest added first.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType

suspend fun itemsByCategory(
    model: MediaViewModel, type: MediaType, categoryIds: Set<String>
): Map<String, List<MediaSource>> {
    // A requested category with no matching items gets no key in the map rather than an empty
    // list.
    return model.mediaDao.getMediaByType(type)
        .asSequence()
        .filter { it.categoryId in categoryIds }
        .map { model.toMediaSource(it) }
        .groupBy { it.categoryId }
        .mapValues { (_, items) -> items.sortedByDescending { it.addedDate } }
}
