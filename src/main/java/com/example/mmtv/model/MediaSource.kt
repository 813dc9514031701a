package com.example.mmtv.model

/** One channel, movie or series as the UI shows it (a media_items row, see MediaEntity). */
data class MediaSource(
    val id: Int,
    val name: String,
    val type: MediaType,
    val icon: String? = null,
    val categoryId: String = "",
    val categoryName: String? = null,
    val extension: String? = null,
    val plot: String? = null,
    val rating: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val cast: String? = null,
    val epgId: String? = null,
    val serverChannelNumber: Int? = null,
    val isFavorite: Boolean = false,
    val favoriteDate: Long = 0L,
    val addedDate: Long = 0L,
    val tvArchive: Boolean? = null,
    val tvArchiveDuration: Int? = null,
    /** The series that an episode belongs to; null for everything but episodes. */
    val seriesId: Int? = null
)
