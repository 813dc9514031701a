/*
 * Fetches the full EPG for the held user and pass through the repository API and returns the raw
 * response body, leaving parsing to the caller.
 */
package com.example.mmtv.repository

import okhttp3.ResponseBody

internal class FetchAndStoreEpgFullEpgRequest(
    private val repository: MediaRepository,
    private val user: String,
    private val pass: String
) {
    suspend operator fun invoke(): ResponseBody {
        return repository.api.getFullEpg(user, pass)
    }
}
