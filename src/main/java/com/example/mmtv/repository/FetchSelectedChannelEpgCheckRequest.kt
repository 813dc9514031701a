/*
 * Refreshes the stored programme guide for one channel and reports whether any upcoming programmes
 * remain. It gets the channel's listings, cached or fresh, within a 15-second limit, keeps entries
 * that have not ended and start within seven days, and replaces that channel's stored rows with
 * them. The result is true if rows were kept and false if none were. It is null on timeout,
 * missing listings or any other non-cancellation exception.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.EpgEntity
import com.example.mmtv.database.MediaEntity
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

internal class FetchSelectedChannelEpgCheckRequest(
    private val repository: MediaRepository,
    private val channel: MediaEntity,
    private val forceRefresh: Boolean,
    private val user: String,
    private val pass: String
) {
    suspend operator fun invoke(): Boolean? {
        return try {
            val epg = withTimeoutOrNull(15_000) {
                FetchSelectedChannelEpgResponseRequest(repository, channel, forceRefresh, user, pass).invoke()
            } ?: return null
            val listings = epg.listings ?: return null
            // A channel without a usable epgId is keyed by its stream id instead, so id 42 becomes
            // stream:42.
            val epgKey = channel.epgId?.takeIf { it.isNotBlank() } ?: "stream:${channel.id}"
            val now = System.currentTimeMillis() / 1000L
            // Keep programmes that have not ended yet and start within the next week
            val upcoming = listings.mapNotNull { item ->
                val start = item.startTimestamp ?: return@mapNotNull null
                val end = item.stopTimestamp ?: return@mapNotNull null
                // Times are epoch seconds. With now = 1000, an item ending at 1000 is dropped, and
                // so is one starting at 605800 or later, since 1000 + 604800 = 605800.
                if (end <= now || start >= now + 7L * 24 * 3600) return@mapNotNull null
                EpgEntity(
                    epgId = epgKey,
                    channelName = channel.title,
                    title = decodeEpgText(item.title),
                    description = decodeEpgText(item.description),
                    startTimestamp = start,
                    stopTimestamp = end
                )
            }
            // The channel's old rows are replaced even when the list is empty.
            repository.mediaDao.replaceChannelEpg(epgKey, upcoming)
            upcoming.isNotEmpty()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
}
