/*
 * Stores the full listing for finalEpgId in the model, then marks that id loaded and returns the
 * add result.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing

internal class StoreFullEpg(
    private val model: MediaViewModel,
    private val finalEpgId: String,
    private val epg: List<EpgListing>
) {
    fun run(): Boolean {
        model.fullEpgData.set(finalEpgId, epg)
        return model.loadedFullEpgIds.add(finalEpgId)
    }
}
