/*
 * Stores credentials so run() can pass them to the repository's live channel sync and return its
 * result.
 */
package com.example.mmtv.repository

internal class LiveJob(
    private val repository: MediaRepository,
    private val user: String,
    private val pass: String
) {
    suspend fun run(): RefreshResult = repository.syncLiveChannels(user, pass)
}
