package com.example.mmtv.api

import com.example.mmtv.model.Category
import com.example.mmtv.model.EpgResponse
import com.example.mmtv.model.GithubFile
import com.example.mmtv.model.LiveStream
import com.example.mmtv.model.LoginResponse
import com.example.mmtv.model.Movie
import com.example.mmtv.model.Series
import com.example.mmtv.model.SeriesInfo
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The provider panel (player_api.php, xmltv.php) and the outside files that the app reads. */
interface ApiService {
    @GET("player_api.php")
    suspend fun login(@Query("username") user: String, @Query("password") pass: String): LoginResponse

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getMovieCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(@Query("username") user: String, @Query("password") pass: String): List<LiveStream>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getMovies(@Query("username") user: String, @Query("password") pass: String): List<Movie>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(@Query("username") user: String, @Query("password") pass: String): List<Series>

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("series_id") seriesId: Int
    ): SeriesInfo

    /** The coming programmes of one channel, title and description in base64. */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getChannelEpg(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("stream_id") streamId: Int
    ): EpgResponse

    /** Past and coming programmes of one channel, for catch-up. */
    @GET("player_api.php?action=get_simple_data_table")
    suspend fun getArchiveEpg(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("stream_id") streamId: Int
    ): EpgResponse

    /** The provider's whole XMLTV guide. */
    @Streaming
    @GET("xmltv.php")
    suspend fun getFullEpg(@Query("username") user: String, @Query("password") pass: String): ResponseBody

    @Streaming
    @GET
    suspend fun getExternalEpg(@Url url: String): ResponseBody

    @GET
    suspend fun getGithubFiles(@Url url: String): List<GithubFile>
}
