package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity

/**
 * Each instance keeps one query, so every run call queries the DAO again with it.
 */
internal class SearchMediaJob(
    private val query: String,
    private val repository: MediaRepository
) {
    suspend fun run(): List<MediaEntity> {
        // Queries shorter than two characters return no results
        if (query.length < 2) return emptyList()
        // Wrap in SQL LIKE wildcards for a substring match
        return repository.mediaDao.searchMedia("%$query%")
    }
}
