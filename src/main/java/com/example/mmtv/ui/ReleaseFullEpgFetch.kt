/*
 * Drops key from the model's full-EPG fetches and returns the remove result.
 */
package com.example.mmtv.ui

internal class ReleaseFullEpgFetch(private val model: MediaViewModel, private val key: String) {
    fun run(): Boolean = model.fetchingFullEpgIds.remove(key)
}
