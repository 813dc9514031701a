/*
 * Syncs the provider's catalogue and guide into the database and answers lookups on it. Catalogue
 * calls go through getCachedOrFetch, which keeps each JSON answer as a file under cacheDir/api.
 * The sync methods turn these answers into MediaEntity rows and replace one media type at a time,
 * carrying favourites and resolved icons across. Results are counted in units and combined into
 * SUCCESS, PARTIAL or FAILURE. The guide is filled in three passes (provider XMLTV, external
 * XMLTV, per-channel short EPG), and downloaded picons feed the stored channel icons.
 */
package com.example.mmtv.repository

import android.content.Context
import android.util.Log
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.ApiService
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.ChannelEntity
import com.example.mmtv.database.EpgEntity
import com.example.mmtv.database.MediaDao
import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.Category
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import okhttp3.Request

/** The app's data: the provider's catalogue and guide synced into the database, and the lookups on it. */
class MediaRepository(val api: ApiService, val mediaDao: MediaDao, val context: Context) {
    /**
     * Holds the per-type sets of synced categories and the local-picon setting used below.
     */
    val session = SessionManager(context)
    /**
     * A ConcurrentHashMap, so several coroutines can read and write it at once; fetchAndStoreEpg
     * empties it after storing new programmes.
     */
    val epgCache: MutableMap<String, List<EpgListing>> = ConcurrentHashMap()
    /**
     * A synchronized HashMap rather than a ConcurrentHashMap because lookups may store null, which
     * ConcurrentHashMap rejects. It is cleared before icons are resolved again.
     */
    val iconCache: MutableMap<String, String?> = Collections.synchronizedMap(HashMap())
    val epgParser = XmltvParser()
    private val gson = Gson()
    /**
     * A getter, so the folder is worked out from context.cacheDir on each read.
     */
    private val apiCacheDir get() = File(context.cacheDir, "api")

    /**
     * The answer cached under [key] while younger than [maxAgeMs], else a fresh one from [fetch],
     * stored for next time. Null when the fetch fails.
     */
    suspend fun <T> getCachedOrFetch(key: String, fetch: suspend () -> T, typeToken: TypeToken<T>, forceRefresh: Boolean, maxAgeMs: Long): T? {
        // Each key maps to one file, so keys must be unique per answer and per account.
        val file = File(apiCacheDir, "$key.json")
        // A missing file has lastModified 0, so its age exceeds any reasonable limit and a fetch
        // runs. Example: with a one-day limit, a file written 23 hours ago is read and one written
        // 25 hours ago is not.
        if (!forceRefresh && System.currentTimeMillis() - file.lastModified() < maxAgeMs) {
            // A cache file that fails to parse gives null, which falls through to a fresh fetch
            // rather than an error.
            withContext(Dispatchers.IO) { runCatching { gson.fromJson<T>(file.readText(), typeToken.type) }.getOrNull() }
                ?.let { return it }
        }
        val fresh = try {
            fetch()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return null
        }
        // The file is written only after a successful fetch, so a failure leaves the previous
        // cached answer in place.
        withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            file.writeText(gson.toJson(fresh))
        }
        return fresh
    }

    /**
     * The key includes the user name, so two accounts never share cached categories; a failed
     * fetch gives an empty list.
     */
    suspend fun getLiveCategories(user: String, pass: String, forceRefresh: Boolean): List<Category> =
        getCachedOrFetch("live_categories_$user", { api.getLiveCategories(user, pass) }, LiveCategoriesTypeToken(), forceRefresh, CATALOG_MAX_AGE_MS).orEmpty()

    /**
     * Same caching and empty-on-failure rule as the live categories.
     */
    suspend fun getMovieCategories(user: String, pass: String, forceRefresh: Boolean): List<Category> =
        getCachedOrFetch("movie_categories_$user", { api.getMovieCategories(user, pass) }, MovieCategoriesTypeToken(), forceRefresh, CATALOG_MAX_AGE_MS).orEmpty()

    /**
     * Same caching and empty-on-failure rule as the live categories.
     */
    suspend fun getSeriesCategories(user: String, pass: String, forceRefresh: Boolean): List<Category> =
        getCachedOrFetch("series_categories_$user", { api.getSeriesCategories(user, pass) }, SeriesCategoriesTypeToken(), forceRefresh, CATALOG_MAX_AGE_MS).orEmpty()

    /** Live and VOD run side by side; their units add up in one result. */
    suspend fun syncLibrary(user: String, pass: String): RefreshResult = coroutineScope {
        // Both jobs start at once inside coroutineScope. If one throws, the other is cancelled and
        // the exception leaves syncLibrary.
        val live = async { LiveJob(this@MediaRepository, user, pass).run() }
        val vod = async { VodJob(this@MediaRepository, user, pass).run() }
        combine(live.await(), vod.await())
    }

    suspend fun syncVodLibrary(user: String, pass: String): RefreshResult = coroutineScope {
        // Movies and series run side by side; combine sums their units.
        val movies = async { syncVodMovieJob(user, pass) }
        val series = async { syncSeriesJob(this@MediaRepository, user, pass) }
        combine(movies.await(), series.await())
    }

    /**
     * Categories and streams are both fetched with forceRefresh true, so a sync always asks the
     * provider and only rewrites the cache files.
     */
    suspend fun syncLiveChannels(user: String, pass: String): RefreshResult =
        syncType(MediaType.LIVE, user, pass, getLiveCategories(user, pass, true)) {
            // mapIndexed keeps the provider's list position as itemOrder. A blank epg_channel_id
            // becomes null, and a missing or non-numeric added becomes 0.
            getCachedOrFetch("live_streams_$user", { api.getLiveStreams(user, pass) }, LiveStreamsTypeToken(), true, CATALOG_MAX_AGE_MS)
                ?.mapIndexed { index, stream ->
                    MediaEntity(
                        id = stream.streamId, title = stream.name.orEmpty(), icon = stream.streamIcon, type = MediaType.LIVE,
                        categoryId = stream.categoryId, epgId = stream.epgChannelId?.takeIf { it.isNotBlank() }, serverChannelNumber = stream.num,
                        itemOrder = index, addedDate = stream.added?.toLongOrNull() ?: 0L,
                        tvArchive = stream.tvArchive, tvArchiveDuration = stream.tvArchiveDuration
                    )
                }
        }

    suspend fun syncMovies(user: String, pass: String): RefreshResult =
        syncType(MediaType.MOVIE, user, pass, getMovieCategories(user, pass, true)) {
            // Movies carry the detail fields (plot, rating, director, genre, cast) straight onto
            // the row.
            getCachedOrFetch("movies_$user", { api.getMovies(user, pass) }, MoviesTypeToken(), true, CATALOG_MAX_AGE_MS)
                ?.mapIndexed { index, movie ->
                    MediaEntity(
                        id = movie.streamId, title = movie.name.orEmpty(), icon = movie.streamIcon, type = MediaType.MOVIE,
                        categoryId = movie.categoryId, extension = movie.containerExtension, plot = movie.plot,
                        rating = movie.rating, director = movie.director, genre = movie.genre, cast = movie.cast,
                        itemOrder = index, addedDate = movie.added?.toLongOrNull() ?: 0L
                    )
                }
        }

    suspend fun syncSeries(user: String, pass: String): RefreshResult =
        syncType(MediaType.SERIES, user, pass, getSeriesCategories(user, pass, true)) {
            // The series cover becomes the icon, and last_modified stands in for the added date.
            getCachedOrFetch("series_$user", { api.getSeries(user, pass) }, SeriesTypeToken(), true, CATALOG_MAX_AGE_MS)
                ?.mapIndexed { index, series ->
                    MediaEntity(
                        id = series.seriesId, title = series.name.orEmpty(), icon = series.cover, type = MediaType.SERIES,
                        categoryId = series.categoryId, plot = series.plot, rating = series.rating,
                        director = series.director, genre = series.genre, cast = series.cast,
                        itemOrder = index, addedDate = series.lastModified?.toLongOrNull() ?: 0L
                    )
                }
        }

    /**
     * Replaces the rows of [type] with the provider's, keeping favourites, their dates and resolved
     * icons. One unit: it fails when the streams can't be had. The first sync of a type selects all
     * of its categories.
     */
    private suspend fun syncType(
        type: MediaType, user: String, pass: String, categories: List<Category>,
        fetchItems: suspend () -> List<MediaEntity>?
    ): RefreshResult {
        // A null list means the stream fetch failed; nothing is replaced and one failed unit is
        // reported. An empty list is not a failure: replaceMediaOfType is then called with no
        // rows.
        val items = fetchItems() ?: return RefreshResult(RefreshStatus.FAILURE, failedUnits = 1, detail = "$type streams for $user")
        // Maps each category id to its position and name. Example: categories [A, B] give A to (0,
        // A's name) and B to (1, B's name).
        val categoryIndex = categories.withIndex().associate { (index, category) -> category.categoryId to (index to category.categoryName) }
        // Read before the replace so favourites, favourite dates and resolved icons carry over by
        // id; items with a new id start unfavourited.
        val existing = mediaDao.getMediaByType(type).associateBy { it.id }
        mediaDao.replaceMediaOfType(type, items.map { item ->
            val old = existing[item.id]
            // An item whose category is not in the list gets a null categoryName and categoryOrder
            // equal to categories.size, which sorts after every known category.
            item.copy(
                categoryName = categoryIndex[item.categoryId]?.second,
                categoryOrder = categoryIndex[item.categoryId]?.first ?: categories.size,
                isFavorite = old?.isFavorite ?: false,
                favoriteDate = old?.favoriteDate ?: 0L,
                resolvedIcon = old?.resolvedIcon
            )
        })
        // Only when no selection is stored yet; later syncs leave the stored set as it is, so
        // categories the provider adds later are not added to it.
        if (!session.hasSyncCategories(type)) session.setSyncCategories(type, categories.map { it.categoryId }.toSet())
        return RefreshResult(RefreshStatus.SUCCESS, successfulUnits = 1)
    }

    /**
     * Example: units (1 ok, 0 failed) and (1 ok, 0 failed) give SUCCESS, (1, 0) and (0, 1) give
     * PARTIAL, and (0, 1) twice gives FAILURE. With no units at all the result is SUCCESS, because
     * failed == 0 is checked first. Details are joined with commas, or null when none is set.
     */
    private fun combine(vararg results: RefreshResult): RefreshResult {
        val successful = results.sumOf { it.successfulUnits }
        val failed = results.sumOf { it.failedUnits }
        val status = when {
            failed == 0 -> RefreshStatus.SUCCESS
            successful == 0 -> RefreshStatus.FAILURE
            else -> RefreshStatus.PARTIAL
        }
        return RefreshResult(status, successful, failed, detail = results.mapNotNull { it.detail }.joinToString().ifEmpty { null })
    }

    /**
     * The guide for the live channels: the provider's XMLTV first, then the external XMLTV for the
     * channels it left without programmes, then each channel's short EPG for the synced channels
     * still without any. Programmes are kept from now to a week ahead.
     */
    suspend fun fetchAndStoreEpg(user: String, pass: String, clearFirst: Boolean = false): Unit = withContext(Dispatchers.IO) {
        val live = mediaDao.getMediaByType(MediaType.LIVE)
        // Epoch seconds, the unit of the guide timestamps.
        val now = System.currentTimeMillis() / 1000L
        // 604800 seconds is seven days.
        val endLimit = now + 604800L
        // Only channels with a non-blank EPG id take part in the provider pass; isChannelRelevant
        // tests programmes against this set.
        val allowedIds = live.mapNotNull { it.epgId?.takeIf(String::isNotBlank) }.toMutableSet()
        val allowedNames = live.map { normalizeEpgChannelName(it.title) }.toSet()
        val channels = mutableListOf<ChannelEntity>()
        val channelNamesMap = mutableMapOf<String, String>()
        val batch = mutableListOf<EpgEntity>()
        // A Ref, so the parser callbacks and this function share one flag. If it is still true
        // after parsing and clearFirst was asked for, the old guide is cleared here before the
        // remaining batch is written.
        val isFirstBatch = Ref.BooleanRef().apply { element = true }
        try {
            // use closes the response body even when parsing throws.
            FetchAndStoreEpgFullEpgRequest(this@MediaRepository, user, pass).invoke().use { body ->
                epgParser.parseStreaming(
                    inputStream = body.byteStream(),
                    onChannel = { id, name, icon -> storeParsedChannel(id, name, icon, allowedIds, allowedNames, channels, channelNamesMap) },
                    isChannelRelevant = { it in allowedIds },
                    onListing = { id, listing ->
                        storeParsedEpgListing(id, listing, now, endLimit, batch, channelNamesMap, Ref.IntRef(), isFirstBatch, clearFirst)
                    }
                )
            }
            // Whatever the callbacks left in channels and batch is written once parsing ends.
            if (channels.isNotEmpty()) mediaDao.insertChannels(channels)
            if (isFirstBatch.element && clearFirst) mediaDao.clearEpg()
            if (batch.isNotEmpty()) mediaDao.insertEpg(batch)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure is logged only, so the external and short-EPG passes still run.
            Log.w("MediaRepository", "provider EPG failed", e)
        }

        try {
            // Coverage is checked against the stored rows, so channels the provider pass filled
            // are not looked up in the external guide.
            val uncovered = channelsWithoutEpg(live, now, endLimit)
            if (uncovered.isNotEmpty()) {
                // The external guide is copied to a file first and parsed from there.
                val file = File(context.cacheDir, "external_epg.xml")
                FetchAndStoreEpgExternalEpgRequest(this@MediaRepository).invoke().use { body ->
                    file.outputStream().use { body.byteStream().copyTo(it) }
                }
                parseAndStoreExternalEpg(uncovered, file)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("MediaRepository", "external EPG failed", e)
        }

        // Only channels in synced categories get the per-channel short EPG.
        val synced = session.getSyncCategories(MediaType.LIVE)
        // Chunks of eight; each runs in its own coroutineScope, which waits for its children, so
        // one chunk finishes before the next starts.
        channelsWithoutEpg(live.filter { it.categoryId in synced }, now, endLimit).chunked(8).forEach { chunk ->
            coroutineScope { FetchSelectedChannelEpgChunkRequest(chunk, this@MediaRepository, false, user, pass).invoke(this) }
        }
        // Emptied after all three passes, so no listing cached before this fetch is served again.
        epgCache.clear()
    }

    private suspend fun channelsWithoutEpg(channels: List<MediaEntity>, now: Long, endLimit: Long): List<MediaEntity> {
        // Ids are sent 900 per query to stay below SQLite's limit on bound parameters. A channel
        // counts as covered when its target id appears among the returned rows between now and the
        // week limit.
        val covered = channels.map { it.externalEpgTargetId() }.chunked(900)
            .flatMap { mediaDao.getEpgForChannelsWithLimit(it, now, endLimit) }
            .mapTo(HashSet()) { it.epgId }
        return channels.filter { it.externalEpgTargetId() !in covered }
    }

    suspend fun syncPiconsFromGithub(forceRefresh: Boolean) = syncPiconsFromGithubBody(forceRefresh)

    /**
     * Kept in filesDir, so the files are not removed along with the cache folder.
     */
    private val piconDir get() = File(context.filesDir, "picons")

    /** Downloaded picon files: normalised name to absolute path. */
    suspend fun getPiconFileMap(): Map<String, String> = withContext(Dispatchers.IO) {
        // listFiles returns null when the folder is missing, so the map is empty before any
        // download. If two files share a base name with different extensions, the one listed later
        // wins.
        piconDir.listFiles().orEmpty().associate { it.nameWithoutExtension to it.absolutePath }
    }

    /** With local picons on, downloads the listed picon files first; then resolves the channel icons. */
    suspend fun prepareLocalPiconsAfterLiveReplacement(): Unit = withContext(Dispatchers.IO) {
        if (session.useLocalPicons) {
            syncPiconsFromGithub(false)
            piconDir.mkdirs()
            // Rows with a blank URL are skipped. Each file is named by the picon name plus the
            // text after the URL's last dot, or png when the URL has no dot.
            val stored = mediaDao.getAllPicons().filter { it.url.isNotBlank() }.mapNotNull { picon ->
                val file = File(piconDir, picon.name + "." + picon.url.substringAfterLast('.', "png"))
                // A file already on disk is not downloaded again.
                if (!file.exists()) {
                    val request = Request.Builder().url(picon.url).build()
                    // Any failure, including a non-success status, deletes the partial file, so
                    // the next run sees it missing and tries again.
                    runCatching {
                        ApiClient.httpClient.newCall(request).execute().use { response ->
                            if (!response.isSuccessful) error("HTTP ${response.code}")
                            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
                        }
                    }.onFailure { file.delete() }
                }
                // Only picons whose file now exists are stored with their local path; failed
                // downloads are left out of insertPicons.
                picon.copy(localPath = file.absolutePath).takeIf { file.exists() }
            }
            mediaDao.insertPicons(stored)
        }
        // Runs whether or not local picons are on.
        resolveLiveIcons()
    }

    /** Stores each live channel's icon as lookupIconForChannel finds it (picons, then guide logos). */
    suspend fun resolveLiveIcons() {
        syncPiconsFromGithub(false)
        // Cleared so lookups see the picons just synced rather than results memoised before.
        iconCache.clear()
        // One lookup per live channel by EPG id and title; the resulting map of id to icon is
        // written in a single update.
        val icons = mediaDao.getMediaByType(MediaType.LIVE).associate { it.id to lookupIconForChannel(it.epgId, it.title) }
        mediaDao.updateResolvedIcons(MediaType.LIVE, icons)
    }

    suspend fun searchMedia(query: String): List<MediaEntity> = SearchMediaJob(query, this).run()

    suspend fun toggleFavorite(item: MediaEntity) = toggleFavoriteUpdate(this, item)

    companion object {
        /** Catalogue answers are fresh for a day; a sync always fetches anew. */
        const val CATALOG_MAX_AGE_MS = 24 * 60 * 60 * 1000L
    }
}
