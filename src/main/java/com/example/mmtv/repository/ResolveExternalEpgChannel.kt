/*
 * Links one channel from the EPG file to local channels by turning its display name and id into
 * search variants and looking them up.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.MediaEntity

internal suspend fun MediaRepository.resolveExternalEpgChannel(
    channelId: String,
    displayName: String?,
    variantToChannelMap: Map<String, List<MediaEntity>>,
    xmlChannelToMediaMap: MutableMap<String, List<MediaEntity>>
) {
    val variants = (getSearchVariants(displayName ?: "") + getSearchVariants(channelId)).distinct()
    val matchedChannels = resolveExternalEpgTargets(variants, variantToChannelMap)
    // Only matched ids are recorded, so listings of unmatched channels are later filtered out.
    if (matchedChannels.isNotEmpty()) xmlChannelToMediaMap[channelId] = matchedChannels
}
