/*
 * Turns one external listing into EPG rows, one for each local channel its source channel matched.
 * Rows collect in the shared batch and are written to the database whenever it reaches 500.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.EpgEntity
import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.EpgListing
import kotlin.jvm.internal.Ref

internal suspend fun MediaRepository.storeExternalEpgListing(
    channelId: String,
    listing: EpgListing,
    xmlChannelToMediaMap: Map<String, List<MediaEntity>>,
    now: Long,
    endLimit: Long,
    batch: MutableList<EpgEntity>,
    importedProgrammes: Ref.IntRef
) {
    val matchedChannels = xmlChannelToMediaMap[channelId] ?: emptyList()
    if (matchedChannels.isEmpty()) return
    // A listing is skipped if it ends by now or starts at or after endLimit. A missing stop time
    // counts as 0, so such listings are dropped.
    if ((listing.stopTimestamp ?: 0L) <= now || (listing.startTimestamp ?: 0L) >= endLimit) return
    // One programme row per matched local channel
    matchedChannels.forEach { mediaEntity ->
        batch.add(
            EpgEntity(
                epgId = mediaEntity.externalEpgTargetId(),
                channelName = mediaEntity.title,
                title = decodeEpgText(listing.title),
                startTimestamp = listing.startTimestamp ?: 0L,
                stopTimestamp = listing.stopTimestamp ?: 0L,
                description = decodeEpgText(listing.description),
                icon = listing.icon
            )
        )
        importedProgrammes.element += 1
        if (batch.size >= 500) {
            // A copy is passed because the batch is cleared right after.
            mediaDao.insertEpg(ArrayList(batch))
            batch.clear()
        }
    }
}
