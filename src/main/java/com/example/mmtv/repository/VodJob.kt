/*
 * Stores credentials so run() can pass them to the repository's Vod library sync and return its
 * result.
 */
package com.example.mmtv.repository

internal class VodJob(
    private val repository: MediaRepository,
    private val user: String,
    private val pass: String
) {
    suspend fun run(): RefreshResult = repository.syncVodLibrary(user, pass)
}
