package com.example.mmtv.repository

import com.example.mmtv.database.PiconEntity
import com.example.mmtv.model.GithubFile
import com.example.mmtv.util.StartupDiagnostics
import java.util.concurrent.CancellationException

internal suspend fun MediaRepository.syncPiconsFromGithubBody(forceRefresh: Boolean) {
    if (!StartupDiagnostics.enabled) {
        syncPicons(forceRefresh)
        return
    }

    // Record the sync as a startup span, ended with its outcome
    val span = StartupDiagnostics.start("picon_github", "")
    var outcome = "returned"
    try {
        syncPicons(forceRefresh)
    } catch (e: Throwable) {
        // Rethrow after recording, so the finally block ends the span with the failure kind and
        // callers still see the exception.
        outcome = if (e is CancellationException) "cancelled" else "threw_" + e.javaClass.simpleName
        throw e
    } finally {
        StartupDiagnostics.end(span, outcome)
    }
}

private suspend fun MediaRepository.syncPicons(forceRefresh: Boolean) {
    // Skip if we already have picons and not forced refresh.
    if (!forceRefresh && mediaDao.getAllPicons().isNotEmpty()) return

    try {
        // Fetch file list from GitHub API
        val files = api.getGithubFiles("https://api.github.com/repos/tv-logo/tv-logos/contents/countries/nordic/sweden")
        insertPiconsFromFiles(files)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
    }
}

private suspend fun MediaRepository.insertPiconsFromFiles(files: List<GithubFile>) {
    val piconEntities = files.filter { it.name.endsWith(".png", true) || it.name.endsWith(".jpg", true) }.map { 
        // Normalize names for matching (e.g. "SVT 1.png" -> "svt1")
        val channelId = it.name.substringBeforeLast(".").lowercase()
        // Separators are dropped too, e.g. "TV4-Film_HD.png" becomes "tv4filmhd".
        val normalized = channelId.replace(" ", "").replace("-", "").replace("_", "").replace(".", "")
        // A file without a download URL is stored with an empty URL.
        PiconEntity(normalized, it.downloadUrl ?: "")
    }
    
    if (piconEntities.isNotEmpty()) {
        mediaDao.insertPicons(piconEntities)
    }
}
