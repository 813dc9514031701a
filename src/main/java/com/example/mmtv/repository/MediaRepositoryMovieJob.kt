/*
 * Runs the movie sync job by passing the credentials to syncMovies and returning its result.
 */
package com.example.mmtv.repository

internal suspend fun MediaRepository.syncVodMovieJob(user: String, pass: String): RefreshResult {
    return syncMovies(user, pass)
}
