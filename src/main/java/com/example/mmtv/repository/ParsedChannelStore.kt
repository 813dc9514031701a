/*
 * Buffers parsed channels whose id or normalized name is allowed, and writes them to the database
 * in batches.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.ChannelEntity

internal suspend fun MediaRepository.storeParsedChannel(tvgId: String, tvgName: String?, logo: String?, allowedIds: MutableSet<String>, allowedNames: Set<String>, channels: MutableList<ChannelEntity>, channelNamesMap: MutableMap<String, String>) {
    if (allowedIds.contains(tvgId) || (allowedNames.contains(normalizeEpgChannelName(tvgName ?: ""))))
    {
        // A name match adds its id here, so later entries with that id pass.
        allowedIds.add(tvgId)
        channels.add(ChannelEntity(
            tvgId,
            tvgName,
            logo
        ))
        if (tvgName != null) channelNamesMap[tvgId] = tvgName
        // Flush to the database in batches of 100
        if (channels.size >= 100)
        {
            // A copy is inserted because the buffer is cleared next. Fewer than 100 leftover
            // entries stay in channels for the caller.
            mediaDao.insertChannels(ArrayList(channels))
            channels.clear()
        }
    }
}
