/*
 * Runs the EPG check for every channel in a chunk concurrently in the caller's scope. Every async
 * job is started before any await, so the checks overlap. The results are then awaited in order,
 * so the list matches the chunk's channel order, with true, false or null for each channel.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class FetchSelectedChannelEpgChunkRequest(
    private val chunk: List<MediaEntity>,
    private val repository: MediaRepository,
    private val forceRefresh: Boolean,
    private val user: String,
    private val pass: String
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Boolean?> {
        return chunk.map { channel ->
            scope.async {
                FetchSelectedChannelEpgCheckRequest(repository, channel, forceRefresh, user, pass).invoke()
            }
        }.map { it.await() }
    }
}
