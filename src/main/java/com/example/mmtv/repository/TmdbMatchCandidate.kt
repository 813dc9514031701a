/*
 * One search result: numeric id plus nullable titles and release date.
 */
package com.example.mmtv.repository

internal data class TmdbMatchCandidate(
    val id: Int,
    val localizedTitle: String?,
    val originalTitle: String?,
    val releaseDate: String?
)
