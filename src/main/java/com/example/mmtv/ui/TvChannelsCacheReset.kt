/*
 * Clears all four EPG and channel caches of the view model in one call.
 */
package com.example.mmtv.ui

internal fun MediaViewModel.clearTvChannelCaches() {
    fullEpgData.clear()
    preparedEpgCategoryIds.clear()
    loadedFullEpgIds.clear()
    currentEpgCache.clear()
}
