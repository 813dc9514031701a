/*
 * Marks finalEpgId as loaded in the model and returns the add result.
 */
package com.example.mmtv.ui

internal class MarkFullEpgLoaded(private val model: MediaViewModel, private val finalEpgId: String) {
    fun run(): Boolean = model.loadedFullEpgIds.add(finalEpgId)
}
