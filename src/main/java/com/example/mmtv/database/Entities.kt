package com.example.mmtv.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.mmtv.model.MediaType

// The tables of MediaDatabase_Impl's schema (version 16), column for column.

@Entity(tableName = "media_items", primaryKeys = ["id", "type"])
data class MediaEntity(
    val id: Int,
    val title: String,
    val icon: String? = null,
    val resolvedIcon: String? = null,
    val type: MediaType,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val extension: String? = null,
    val plot: String? = null,
    val rating: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val cast: String? = null,
    val epgId: String? = null,
    val serverChannelNumber: Int? = null,
    val categoryOrder: Int = 0,
    val itemOrder: Int = 0,
    val isFavorite: Boolean = false,
    val favoriteDate: Long = 0L,
    val addedDate: Long = 0L,
    val tvArchive: Int? = null,
    val tvArchiveDuration: Int? = null
)

/** A programme of the channel [epgId]; timestamps in epoch seconds, [title] is the programme's. */
@Entity(tableName = "epg_listings")
data class EpgEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val epgId: String,
    val channelName: String? = null,
    val title: String? = null,
    val description: String? = null,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val icon: String? = null
)

@Entity(tableName = "channel_metadata")
data class ChannelEntity(
    @PrimaryKey val epgId: String,
    val displayName: String?,
    val icon: String?
)

@Entity(tableName = "picons")
data class PiconEntity(
    @PrimaryKey val name: String,
    val url: String,
    val localPath: String? = null
)
