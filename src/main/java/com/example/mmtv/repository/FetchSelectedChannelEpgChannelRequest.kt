/*
 * Requests one channel's EPG from the repository API, identifying the channel by its id and
 * sending the held credentials, and returns the result as an EpgResponse.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.EpgResponse

internal class FetchSelectedChannelEpgChannelRequest(
    private val repository: MediaRepository,
    private val user: String,
    private val pass: String,
    private val channel: MediaEntity
) {
    suspend operator fun invoke(): EpgResponse {
        return repository.api.getChannelEpg(user, pass, channel.id)
    }
}
