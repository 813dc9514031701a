/*
 * Fetches the external EPG document from a fixed address through the repository's API and returns
 * the raw response body without parsing it.
 */
package com.example.mmtv.repository

import okhttp3.ResponseBody

internal class FetchAndStoreEpgExternalEpgRequest(
    private val repository: MediaRepository
) {
    suspend operator fun invoke(): ResponseBody {
        return repository.api.getExternalEpg("https://iptv-epg.org/files/epg-se.xml")
    }
}
