/*
 * Shapes that Gson fills from the provider panel's JSON answers, plus one entry of a GitHub
 * contents listing. Each @SerializedName gives the JSON key that a property is read from. Most
 * fields are nullable, so callers must handle keys an answer leaves out.
 */
package com.example.mmtv.model

import com.google.gson.annotations.SerializedName

// The provider panel's JSON answers (player_api.php), with its field names.

data class Category(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String
)

/**
 * One live channel. num is the provider's channel number, and added is text that the repository
 * turns into a Long with toLongOrNull, giving 0 when it is not numeric. The archive fields are
 * copied onto the stored row as they are.
 */
data class LiveStream(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("epg_channel_id") val epgChannelId: String?,
    @SerializedName("added") val added: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("tv_archive") val tvArchive: Int?,
    @SerializedName("tv_archive_duration") val tvArchiveDuration: Int?
)

data class Movie(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("added") val added: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("cast") val cast: String?
)

/**
 * One series. During sync, cover becomes the icon and a numeric last_modified stands in for the
 * added date.
 */
data class Series(
    @SerializedName("series_id") val seriesId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("last_modified") val lastModified: String?,
    @SerializedName("category_id") val categoryId: String?
)

/** A programme; the timestamps are epoch seconds. The provider sends title and description in base64. */
data class EpgListing(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("start_timestamp") val startTimestamp: Long?,
    @SerializedName("stop_timestamp") val stopTimestamp: Long?,
    @SerializedName("icon") val icon: String? = null
)

/**
 * Wraps the short-EPG answer; listings is null when the key is absent.
 */
data class EpgResponse(
    @SerializedName("epg_listings") val listings: List<EpgListing>?
)

/**
 * One episode of a season list; its id is text, while streams and series use Int ids.
 */
data class Episode(
    @SerializedName("id") val id: String?,
    @SerializedName("episode_num") val episodeNumber: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("season") val season: Int?,
    @SerializedName("info") val info: EpisodeInfo?
)

/** duration is "mm:ss" or "h:mm:ss". */
data class EpisodeInfo(
    @SerializedName("duration") val duration: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("movie_image") val movieImage: String?
)

/** An entry of the GitHub contents listing of picon files. */
data class GithubFile(
    @SerializedName("name") val name: String,
    @SerializedName("download_url") val downloadUrl: String?
)

/** The answer to a login: auth is 1 for a valid account. */
data class LoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo?
)

/**
 * Account state from a login answer; exp_date is kept as the raw text the panel sends.
 */
data class UserInfo(
    @SerializedName("auth") val auth: Int?,
    @SerializedName("status") val status: String?,
    @SerializedName("exp_date") val expDate: String?
)

/** get_series_info: the episodes of each season, keyed by season number. */
data class SeriesInfo(
    @SerializedName("episodes") val episodes: Map<String, List<Episode>>?
)
