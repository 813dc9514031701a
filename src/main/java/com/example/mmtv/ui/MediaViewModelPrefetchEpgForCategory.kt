/*
 * Loads program guide data for one category's channels, fetching only guide ids not yet fully
 * loaded, with diagnostics timing around the work. The channel-to-guide mapping and fetched data
 * are written on the main dispatcher, while the repository call runs in the caller's context. The
 * category is marked prepared only on success, but its in-progress mark is always cleared.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaSource
import com.example.mmtv.util.OverlayDiagnostics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.example.mmtv.repository.getEpgForChannels

internal suspend fun MediaViewModel.prefetchEpgForCategory(
    items: List<MediaSource>,
    categoryIndex: Int,
    category: GroupedMedia,
    categoryKey: String,
) {
    val epgMap = HashMap<Int, String>(items.size)
    // The set drops guide ids that several channels share and keeps their first-seen order.
    val epgIds = LinkedHashSet<String>(items.size)
    for (media in items) {
        // A blank or null epgId falls back to a per-channel key, e.g. id 42 gives "stream:42".
        val epgId = media.epgId.takeUnless { it.isNullOrBlank() } ?: "stream:${media.id}"
        epgMap[media.id] = epgId
        epgIds.add(epgId)
    }

    // Ids loaded by earlier prefetches are skipped; if none remain, the repository is not called.
    val epgIdList = epgIds.filterNot { it in loadedFullEpgIds }
    val startedAt = OverlayDiagnostics.prefetchStart(
        categoryIndex = categoryIndex,
        providerCategoryId = category.categoryId,
        itemCount = items.size,
        epgIdCount = epgIds.size,
    )
    var resultCount = 0
    try {
        withContext(Dispatchers.Main) {
            channelToEpgMap.putAll(epgMap)
        }

        if (epgIdList.isNotEmpty()) {
            val fullEpgData = _repository.getEpgForChannels(epgIdList)
            resultCount = fullEpgData.size
            withContext(Dispatchers.Main) {
                this@prefetchEpgForCategory.fullEpgData.putAll(fullEpgData)
                loadedFullEpgIds.addAll(epgIdList)
            }
        }

        // Skipped if any step above throws, so the category can be prefetched again.
        preparedEpgCategoryIds.add(categoryKey)
    } finally {
        OverlayDiagnostics.prefetchEnd(
            categoryIndex = categoryIndex,
            startedAt = startedAt,
            epgIdCount = epgIdList.size,
            resultCount = resultCount,
        )
        prefetchingCategoryIds.remove(categoryKey)
    }
}
