/*
 * Imports upcoming programmes from an external EPG file into the local guide for the given
 * channels, and returns how many rows were added. It first builds a lookup from normalized keys
 * (the channel's EPG id and its title variants) to local channels. It then streams the file
 * through epgParser: each source channel is resolved into xmlChannelToMediaMap, only resolved
 * channels have their listings passed on, and each listing becomes batched rows. The batch,
 * counter and time window are shared by all the callbacks.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.EpgEntity
import com.example.mmtv.database.MediaEntity
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun MediaRepository.parseAndStoreExternalEpg(targetChannels: List<MediaEntity>, file: File): Int {
    // Returns 0 without reading anything when there are no channels or the file is absent.
    if (targetChannels.isEmpty() || !file.exists()) return 0

    val variantToChannelMap = mutableMapOf<String, MutableList<MediaEntity>>()
    targetChannels.forEach { channel ->
        val variants = getSearchVariants(channel.title)
        val epgId = channel.epgId?.takeIf { it.isNotBlank() }
        if (epgId != null) {
            // Normalized EPG id: lowercase, part before the first dot, alphanumerics only
            val id = epgId.lowercase().substringBefore(".").replace(Regex("[^a-z0-9]"), "")
            if (id.isNotEmpty()) {
                registerExternalEpgTarget(variantToChannelMap, id, channel)
                // The id with "se" appended is registered as well, so a source key with that
                // suffix also reaches this channel.
                registerExternalEpgTarget(variantToChannelMap, "${id}se", channel)
            }
        }
        // One local channel can sit under many keys, and one key can collect several channels.
        variants.forEach { variant -> registerExternalEpgTarget(variantToChannelMap, variant, channel) }
    }

    val xmlChannelToMediaMap = mutableMapOf<String, List<MediaEntity>>()
    val batch = mutableListOf<EpgEntity>()
    // A shared mutable counter lets the listing callback add to the total.
    val importedProgrammes = Ref.IntRef()
    val now = System.currentTimeMillis() / 1000L
    // One week ahead, in seconds
    val endLimit = now + 604800L

    file.inputStream().use { stream ->
        epgParser.parseStreaming(
            inputStream = stream,
            onChannel = { channelId, displayName, _ ->
                resolveExternalEpgChannel(channelId, displayName, variantToChannelMap, xmlChannelToMediaMap)
            },
            isChannelRelevant = { it in xmlChannelToMediaMap },
            onListing = { channelId, listing ->
                storeExternalEpgListing(channelId, listing, xmlChannelToMediaMap, now, endLimit, batch, importedProgrammes)
            }
        )
    }
    // Writes the leftover rows that never reached the 500-row flush threshold.
    if (batch.isNotEmpty()) mediaDao.insertEpg(batch)
    // Counts rows, one for each matched local channel, not distinct programmes.
    return importedProgrammes.element
}
