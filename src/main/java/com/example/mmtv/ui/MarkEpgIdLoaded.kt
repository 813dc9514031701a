/*
 * Adds finalEpgId to the model's loaded full-EPG ids and returns the add result.
 */
package com.example.mmtv.ui

internal class MarkEpgIdLoaded(private val model: MediaViewModel, private val finalEpgId: String) {
    fun run(): Boolean = model.loadedFullEpgIds.add(finalEpgId)
}
