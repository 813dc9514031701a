package com.example.mmtv.database

import com.example.mmtv.model.MediaType

/** The app's queries; MediaDao_Impl holds their SQL. Timestamps are epoch seconds. */
interface MediaDao {
    /** Replaces the rows of [type] with [items] in one transaction. */
    suspend fun replaceMediaOfType(type: MediaType, items: List<MediaEntity>)
    /** Sets resolvedIcon of the rows of [type] whose ids [icons] holds. */
    suspend fun updateResolvedIcons(type: MediaType, icons: Map<Int, String?>)
    suspend fun getMediaByType(type: MediaType): List<MediaEntity>
    suspend fun getMediaById(id: Int, type: MediaType): MediaEntity?
    /** Movies and series, newest first. */
    suspend fun getRecentlyAdded(): List<MediaEntity>
    /** Favourites of every type, newest favourite first. */
    suspend fun getFavorites(): List<MediaEntity>
    /** Unstars every item. */
    suspend fun clearFavorites()
    suspend fun updateFavoriteWithDate(id: Int, type: MediaType, isFavorite: Boolean, favoriteDate: Long)
    suspend fun searchMedia(pattern: String): List<MediaEntity>
    suspend fun searchMediaByType(pattern: String, type: MediaType, categoryIds: List<String>, limit: Int): List<MediaEntity>

    suspend fun insertEpg(list: List<EpgEntity>)
    /** Deletes the listings of [epgKey] and stores [entries] in their place. */
    suspend fun replaceChannelEpg(epgKey: String, entries: List<EpgEntity>)
    suspend fun clearEpg()
    /** Listings of [epgId] that overlap the window [fromTs, toTs]. */
    suspend fun getEpgForChannelWithLimit(epgId: String, fromTs: Long, toTs: Long): List<EpgEntity>
    suspend fun getEpgForChannelsWithLimit(epgIds: List<String>, fromTs: Long, toTs: Long): List<EpgEntity>
    /** Listings in the window whose channel name is [name] or contains [cleanName], or whose epgId is [epgId]. */
    suspend fun findEpgByFuzzyName(name: String, cleanName: String, epgId: String?, fromTs: Long, toTs: Long): List<EpgEntity>

    suspend fun insertChannels(list: List<ChannelEntity>)
    suspend fun getIconByEpgId(epgId: String): String?

    suspend fun insertPicons(list: List<PiconEntity>)
    suspend fun getAllPicons(): List<PiconEntity>
    suspend fun getPiconByName(name: String): PiconEntity?
}
