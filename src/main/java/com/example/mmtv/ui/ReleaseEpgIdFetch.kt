/*
 * Drops the channel id from the model's EPG fetches and returns the remove result.
 */
package com.example.mmtv.ui

internal class ReleaseEpgIdFetch(private val model: MediaViewModel, private val id: Int) {
    fun run(): Boolean = model.fetchingEpgIds.remove(id)
}
