/*
 * Supplies one channel's EPG through the repository cache, using the channel request as the fetch
 * when needed. forceRefresh and a lifetime are passed to getCachedOrFetch, together with a type
 * token for EpgResponse.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.EpgResponse

internal class FetchSelectedChannelEpgResponseRequest(
    private val repository: MediaRepository,
    private val channel: MediaEntity,
    private val forceRefresh: Boolean,
    private val user: String,
    private val pass: String
) {
    suspend operator fun invoke(): EpgResponse? {
        val channelRequest = FetchSelectedChannelEpgChannelRequest(repository, user, pass, channel)
        // Cached for three hours
        return repository.getCachedOrFetch(
            "channel_epg_${channel.id}",
            channelRequest::invoke,
            FetchSelectedChannelEpgResponseToken(),
            forceRefresh,
            3 * 60 * 60 * 1000L
        )
    }
}
