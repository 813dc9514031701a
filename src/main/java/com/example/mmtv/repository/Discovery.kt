package com.example.mmtv.repository

import com.example.mmtv.model.HomeDiscoveryItem
import com.example.mmtv.model.MediaSource
import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.MediaType
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** A discovery row as refreshed, and when. */
data class DiscoveryRefreshResult(
    val items: List<HomeDiscoveryItem>,
    val cachedAt: Long
)

private const val DISCOVERY_SIZE = 20

private val MediaRepository.discoveryFile get() = File(context.filesDir, "discovery.json")

/**
 * The home screen's discovery row of [type]: the best-rated items in the synced categories, the
 * newest first among equals, each with its poster.
 */
suspend fun MediaRepository.refreshDiscovery(type: MediaType, toMediaSource: (MediaEntity) -> MediaSource): DiscoveryRefreshResult {
    val synced = session.getSyncCategories(type)
    val items = mediaDao.getMediaByType(type)
        .filter { it.categoryId in synced }
        .sortedWith(compareByDescending<MediaEntity> { it.rating?.toDoubleOrNull() ?: 0.0 }.thenByDescending { it.addedDate })
        .take(DISCOVERY_SIZE)
        .map { entity -> toMediaSource(entity).let { HomeDiscoveryItem(it, it.name, it.icon) } }
    return DiscoveryRefreshResult(items, System.currentTimeMillis())
}

/** The discovery rows kept from the last run, shown until they are refreshed. */
suspend fun MediaRepository.loadDiscoverySnapshot(): PersistentDiscoverySnapshot = withContext(Dispatchers.IO) {
    runCatching { Gson().fromJson(discoveryFile.readText(), PersistentDiscoverySnapshot::class.java) }.getOrNull()
        ?: PersistentDiscoverySnapshot()
}

suspend fun MediaRepository.saveDiscoverySnapshot(snapshot: PersistentDiscoverySnapshot): Unit = withContext(Dispatchers.IO) {
    discoveryFile.writeText(Gson().toJson(snapshot))
}
