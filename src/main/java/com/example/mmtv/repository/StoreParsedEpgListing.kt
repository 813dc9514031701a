/*
 * Stores one listing under its source channel id in the shared batch. Each flush of 500 rows goes
 * to the database, and the first flush can wipe the existing EPG.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.EpgEntity
import com.example.mmtv.model.EpgListing
import kotlin.jvm.internal.Ref

internal suspend fun MediaRepository.storeParsedEpgListing(
    channelId: String,
    listing: EpgListing,
    now: Long,
    endLimit: Long,
    batch: MutableList<EpgEntity>,
    channelNamesMap: Map<String, String>,
    importedProgrammes: Ref.IntRef,
    isFirstBatch: Ref.BooleanRef,
    isClearFirst: Boolean
) {
    // Keeps only programmes that overlap the window from now to endLimit. A listing with no stop
    // time is dropped.
    if ((listing.stopTimestamp ?: 0L) <= now || (listing.startTimestamp ?: 0L) >= endLimit) return
    batch.add(
        EpgEntity(
            epgId = channelId,
            channelName = channelNamesMap[channelId],
            title = listing.title,
            startTimestamp = listing.startTimestamp ?: 0L,
            stopTimestamp = listing.stopTimestamp ?: 0L,
            description = listing.description,
            icon = listing.icon
        )
    )
    importedProgrammes.element += 1
    // Flush to the database in batches of 500 programmes
    if (batch.size < 500) return
    // The old EPG is cleared only right before the first batch is written
    if (isFirstBatch.element && isClearFirst) mediaDao.clearEpg()
    // Cleared after the first flush even when not clearing, so later flushes never wipe.
    isFirstBatch.element = false
    mediaDao.insertEpg(ArrayList(batch))
    // Rows below 500 remain in the batch, so with fewer rows in total this function never clears.
    batch.clear()
}
