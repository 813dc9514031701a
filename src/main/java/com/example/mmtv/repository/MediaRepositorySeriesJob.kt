package com.example.mmtv.repository

/** Series part of the VOD library sync, run as its own job. */
internal suspend fun syncSeriesJob(repository: MediaRepository, user: String, pass: String): RefreshResult =
    repository.syncSeries(user, pass)
