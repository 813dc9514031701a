package com.example.mmtv.ui

import android.content.Context
import android.util.Log
import android.content.res.Configuration
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.mmtv.api.ApiClient
import com.example.mmtv.api.SessionManager
import com.example.mmtv.database.MediaDao
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.DetailMetadataKey
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.Episode
import com.example.mmtv.model.SeriesInfo
import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.HomeDiscoveryItem
import com.example.mmtv.model.KeyedDetailMetadata
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import com.example.mmtv.model.MetadataSource
import com.example.mmtv.repository.MediaRepository
import com.example.mmtv.repository.PersistentDiscoverySnapshot
import com.example.mmtv.repository.TmdbEnrichmentCoordinator
import com.example.mmtv.repository.TmdbLookupRequest
import com.example.mmtv.repository.TmdbMetadataRepository
import com.example.mmtv.repository.decodeEpgText
import com.example.mmtv.repository.getEpgForChannel
import com.example.mmtv.repository.getJustCategories
import com.example.mmtv.repository.loadDiscoverySnapshot
import com.example.mmtv.repository.performInitialProvisioning
import com.example.mmtv.repository.refreshDiscovery
import com.example.mmtv.repository.saveDiscoverySnapshot
import com.example.mmtv.ui.theme.accentColor
import com.example.mmtv.util.StartupDiagnostics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import com.example.mmtv.repository.getEpgForChannels

/** The app's state: the library as the screens show it, the guide caches, favourites and settings. */
class MediaViewModel(
    repository: MediaRepository,
    val sessionManager: SessionManager,
    private val database: MediaDatabase,
    private val context: Context,
    private val tmdbMetadataRepository: TmdbMetadataRepository?
) : ViewModel() {
    var _repository: MediaRepository = repository
        private set
    val mediaDao: MediaDao get() = database.mediaDao()

    var uiState by mutableStateOf(MediaUiState())
    var selectedMedia by mutableStateOf<MediaSource?>(null)
    var favorites by mutableStateOf<List<MediaSource>>(emptyList())
        private set
    var loginError by mutableStateOf<String?>(null)
    var categoryLoadError by mutableStateOf(false)
    var updateStatus by mutableStateOf<String?>(null)
    var updatingBackground by mutableStateOf(false)
    var currentThemeColor by mutableStateOf(accentColor)
    var showTvFavoritesDialog by mutableStateOf(false)
    var loadingCategory by mutableStateOf<Pair<MediaType, String>?>(null)
    var metadataSource by mutableStateOf(sessionManager.metadataSource)
        private set
    private val lastLiveCategory = mutableIntStateOf(0)
    val lastLiveCategoryIndex: Int get() = lastLiveCategory.intValue

    /** A TV (leanback) device gets D-pad focus handling from the start. */
    val isTvMode: Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

    // Guide caches: channel id to epg id, epg id to its programmes.
    val channelToEpgMap: MutableMap<Int, String> = mutableStateMapOf()
    val fullEpgData: MutableMap<String, List<EpgListing>> = mutableStateMapOf()
    val currentEpgCache: MutableMap<String, EpgListing> = mutableStateMapOf()
    val loadedFullEpgIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val preparedEpgCategoryIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val prefetchingCategoryIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val fetchingEpgIds: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    val fetchingFullEpgIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    var fullEpgPrograms by mutableStateOf<Map<String, List<EpgListing>>>(emptyMap())
    var fullEpgLoadingKeys by mutableStateOf<Set<String>>(emptySet())
    val archiveEpgLoading: MutableMap<Int, Boolean> = mutableStateMapOf()
    val archiveEpgData: MutableMap<Int, List<EpgListing>> = mutableStateMapOf()

    var homeLiveChannels by mutableStateOf<List<HomeLiveChannel>>(emptyList())
    var discoveryMovies by mutableStateOf<List<HomeDiscoveryItem>>(emptyList())
    var discoverySeries by mutableStateOf<List<HomeDiscoveryItem>>(emptyList())
    val _recentlyAdded = MutableStateFlow<List<MediaSource>>(emptyList())
    val recentlyAdded: StateFlow<List<MediaSource>> get() = _recentlyAdded
    val _dbSearchResults = MutableStateFlow<List<MediaSource>>(emptyList())
    val dbSearchResults: StateFlow<List<MediaSource>> get() = _dbSearchResults
    var vodMetadataIndex by mutableStateOf<Map<MediaType, VodMetadataIndex>>(emptyMap())
        private set
    /** Live channels by the provider's channel number, for number entry in the player. */
    var liveChannelsByNumber by mutableStateOf<Map<Int, MediaSource>>(emptyMap())
        private set

    val favoriteTimelineLock = Any()
    var favoriteTimelineGeneration = 0L
        private set
    var favoriteTimelineEpgRevision = 0L
        private set
    val _favoriteTimelineState = MutableStateFlow(FavoriteTimelineState())

    val tmdbEnrichmentCoordinator = TmdbEnrichmentCoordinator()
    var activeTmdbDetailKey by mutableStateOf<DetailMetadataKey?>(null)
    var keyedTmdbDetailMetadata by mutableStateOf<KeyedDetailMetadata?>(null)

    private var fetchJob: Job? = null

    fun updateRepository(repo: MediaRepository) {
        _repository = repo
    }

    fun toMediaSource(entity: MediaEntity): MediaSource = entity.toMediaSource()

    /** Checks the account with the panel; a valid one is saved and becomes the repository's. */
    suspend fun login(host: String, user: String, pass: String): Boolean {
        loginError = null
        // A host that is no URL (a typing mistake) counts as unreachable too.
        val (api, auth) = try {
            withContext(Dispatchers.IO) { ApiClient.getClient(host).let { it to it.login(user, pass).userInfo?.auth } }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            loginError = "Kunde inte ansluta till $host"
            return false
        }
        if (auth != 1) {
            loginError = "Fel användarnamn eller lösenord"
            return false
        }
        sessionManager.saveLogin(host, user, pass)
        updateRepository(MediaRepository(api, mediaDao, context))
        return true
    }

    /**
     * Loads the library into the UI state. A login, or a start with an empty database, first syncs
     * the library and guide from the panel.
     */
    fun fetchData(user: String, pass: String, isLoginFetch: Boolean, startupReason: String): Job {
        fetchJob?.cancel()
        return viewModelScope.launch {
            categoryLoadError = false
            uiState = uiState.copy(isLoading = true)
            val span = if (StartupDiagnostics.enabled) StartupDiagnostics.start("fetch_data", startupReason) else null
            var outcome = "returned"
            try {
                withContext(Dispatchers.IO) {
                    if (isLoginFetch || mediaDao.getMediaByType(MediaType.LIVE).isEmpty()) {
                        _repository.performInitialProvisioning({ showStatusMessage(it) }, user, pass)
                        _repository.resolveLiveIcons()
                    }
                }
                loadLibrary(user, pass)
            } catch (e: CancellationException) {
                outcome = "cancelled"
                throw e
            } catch (e: Exception) {
                // Whatever broke the load, the screen offers to try again.
                outcome = "threw_" + e.javaClass.simpleName
                Log.w("MediaViewModel", "fetchData failed", e)
                categoryLoadError = true
            } finally {
                span?.let { StartupDiagnostics.end(it, outcome) }
                uiState = uiState.copy(isLoading = false)
            }
        }.also { fetchJob = it }
    }

    /** Categories, favourites, history and the home rows from the database and the cached answers. */
    private suspend fun loadLibrary(user: String, pass: String) {
        val (live, movies, series) = withContext(Dispatchers.IO) {
            Triple(
                _repository.getJustCategories(MediaType.LIVE, user, pass, false),
                _repository.getJustCategories(MediaType.MOVIE, user, pass, false),
                _repository.getJustCategories(MediaType.SERIES, user, pass, false)
            )
        }
        if (live.isEmpty() && movies.isEmpty() && series.isEmpty()) {
            categoryLoadError = true
            return
        }
        val allFavs = mediaDao.getFavorites()
        val history = sessionManager.getHistory()
        uiState = uiState.copy(
            history = history,
            movieCategories = withExtras(mergeStartupCategories(uiState.movieCategories, movies), allFavs, history, MediaType.MOVIE),
            seriesCategories = withExtras(mergeStartupCategories(uiState.seriesCategories, series), allFavs, history, MediaType.SERIES),
            ppvCategories = live.filter { it.name.contains("PPV", ignoreCase = true) }
        )
        showLiveFavorites(allFavs, live)
        updateFavorites(allFavs.filter { it.categoryId in sessionManager.getSyncCategories(it.type) }.map { it.toMediaSource() })
        loadItemsForCategory(MediaType.MOVIE, movies.firstOrNull()?.categoryId)
        loadItemsForCategory(MediaType.SERIES, series.firstOrNull()?.categoryId)
        uiState.ppvCategories.forEach { loadItemsForCategory(MediaType.LIVE, it.categoryId) }
        _recentlyAdded.value = RecentlyAddedFilter(this, MediaType.entries.associateWith { sessionManager.getSyncCategories(it) }).invoke()
        scheduleCachedLiveLookupRebuild()
        refreshHomeRows()
    }

    /**
     * The live row (live favourites and the live channels watched, else the first live category's
     * channels) and the discovery rows.
     */
    private suspend fun refreshHomeRows() {
        val watched = (favorites + uiState.history).filter { it.type == MediaType.LIVE }.distinctBy { it.id }
        val firstCategory = uiState.liveCategories.firstOrNull { it.categoryId !in setOf("ALL_CHANNELS", "FAVORITES") }?.categoryId
        val channels = watched.ifEmpty {
            withContext(Dispatchers.IO) { mediaDao.getMediaByType(MediaType.LIVE) }.filter { it.categoryId == firstCategory }.take(20).map { it.toMediaSource() }
        }
        val epgIds = buildEpgMappings(channels)
        val epgById = withContext(Dispatchers.IO) { _repository.getEpgForChannels(epgIds.values) }
        val now = System.currentTimeMillis() / 1000L
        val current = channels.mapNotNull { media ->
            epgById[epgIds[media.id]]?.firstOrNull { (it.startTimestamp ?: 0L) <= now && (it.stopTimestamp ?: 0L) > now }?.let { media.id to it }
        }.toMap()
        applyHomeLiveChannels(epgIds, epgById, channels, current)

        applyPersistentDiscovery(_repository.loadDiscoverySnapshot())
        val moviesResult = _repository.refreshDiscovery(MediaType.MOVIE) { it.toMediaSource() }
        val seriesResult = _repository.refreshDiscovery(MediaType.SERIES) { it.toMediaSource() }
        applyDiscoveryMovies(moviesResult)
        applyDiscoverySeries(seriesResult)
        _repository.saveDiscoverySnapshot(PersistentDiscoverySnapshot(moviesResult.items, seriesResult.items, moviesResult.cachedAt, seriesResult.cachedAt))
    }

    /**
     * Fills the category [categoryId] of [type] with its items from the database; "ALL_CHANNELS"
     * gets every live channel of the synced categories. Live categories also get their guide.
     */
    fun loadItemsForCategory(type: MediaType, categoryId: String?): Job = viewModelScope.launch {
        if (categoryId == null || categoryId == "HISTORY" || categoryId == "FAVORITES") return@launch
        val synced = sessionManager.getSyncCategories(type)
        val items = withContext(Dispatchers.IO) {
            mediaDao.getMediaByType(type)
                .filter { if (categoryId == "ALL_CHANNELS") it.categoryId in synced else it.categoryId == categoryId }
                .map { it.toMediaSource() }
        }
        fun fill(categories: List<GroupedMedia>) = categories.map { if (it.categoryId == categoryId) it.copy(items = items) else it }
        uiState = when (type) {
            MediaType.LIVE -> uiState.copy(liveCategories = fill(uiState.liveCategories), ppvCategories = fill(uiState.ppvCategories))
            MediaType.MOVIE -> uiState.copy(movieCategories = fill(uiState.movieCategories))
            MediaType.SERIES -> uiState.copy(seriesCategories = fill(uiState.seriesCategories))
        }
        if (type == MediaType.LIVE) {
            uiState.liveCategories.indexOfFirst { it.categoryId == categoryId }.takeIf { it >= 0 }?.let { prefetchEpgForCategory(it) }
        }
    }

    /** Loads every category of [type] into the browser (its "all" tab). */
    fun loadAllItemsForType(type: MediaType) {
        viewModelScope.launch { runLoadAllItemsForType(type, type to "__ALL_VOD__") }
    }

    /** Where the player starts the next item, in ms. */
    var playbackStartPosition by mutableStateOf(0L)

    /** The episodes of a series by season, from the panel (cached for a day). */
    suspend fun getSeriesEpisodes(series: MediaSource): Map<String, List<Episode>> {
        val (_, user, pass) = sessionManager.loginInfo ?: return emptyMap()
        return withContext(Dispatchers.IO) {
            _repository.getCachedOrFetch(
                "series_info_${series.id}", { _repository.api.getSeriesInfo(user, pass, series.id) },
                object : com.google.gson.reflect.TypeToken<SeriesInfo>() {}, false, MediaRepository.CATALOG_MAX_AGE_MS
            )?.episodes.orEmpty()
        }
    }

    suspend fun loadItemsByCategory(type: MediaType, categoryIds: Set<String>): Map<String, List<MediaSource>> =
        itemsByCategory(this, type, categoryIds)

    fun updateVodMetadataIndex(type: MediaType, items: List<MediaSource>) {
        vodMetadataIndex = vodMetadataIndex + (type to buildVodMetadataIndex(items.distinctBy { it.id }))
    }

    /** The favourites of every type; each list's FAVORITES row follows them (live: oldest first). */
    fun updateFavorites(list: List<MediaSource>) {
        favorites = list
        fun withFavorites(categories: List<GroupedMedia>, type: MediaType) = categories.map { category ->
            if (category.categoryId != "FAVORITES") category
            else category.copy(items = list.filter { it.type == type }.let { if (type == MediaType.LIVE) it.sortedBy { fav -> fav.favoriteDate } else it })
        }
        uiState = uiState.copy(
            liveCategories = withFavorites(uiState.liveCategories, MediaType.LIVE),
            movieCategories = withFavorites(uiState.movieCategories, MediaType.MOVIE),
            seriesCategories = withFavorites(uiState.seriesCategories, MediaType.SERIES)
        )
    }

    fun updateFavoriteInCategory(categories: List<GroupedMedia>, mediaId: Int, isFavorite: Boolean, type: MediaType): List<GroupedMedia> =
        categories.map { category ->
            category.copy(items = category.items.map { if (it.id == mediaId && it.type == type) it.copy(isFavorite = isFavorite) else it })
        }

    /** Stars or unstars [media] in the database, then in every list that shows it. */
    fun toggleFavorite(media: MediaSource) {
        viewModelScope.launch {
            val entity = withContext(Dispatchers.IO) { mediaDao.getMediaById(media.id, media.type) } ?: return@launch
            withContext(Dispatchers.IO) { _repository.toggleFavorite(entity) }
            toggleFavoriteUpdate(media, !entity.isFavorite)
        }
    }

    fun showStatusMessage(message: String) {
        updateStatus = message
        viewModelScope.launch { showStatusMessageDelay(3000L, message) }
    }

    fun updateMetadataSource(source: MetadataSource) {
        metadataSource = source
        sessionManager.metadataSource = source
    }

    fun setLastLiveCategoryIndex(index: Int) {
        lastLiveCategory.intValue = index
    }

    /**
     * The item with its full stored metadata (plot, genre...) and current favourite state; an
     * episode stays itself (its details page shows the series).
     */
    suspend fun resolveMediaForDetails(media: MediaSource): MediaSource = if (media.seriesId != null) media else
        withContext(Dispatchers.IO) { mediaDao.getMediaById(media.id, media.type) }?.toMediaSource()
            ?: vodMetadataIndex[media.type]?.byId?.get(media.id)
            ?: media

    /**
     * The live channel to start with: the latest live channel watched that still exists, with the
     * channels of its category as playlist and the channel watched before it as fallback.
     */
    suspend fun resolveInitialLivePlayback(history: List<MediaSource>): InitialLivePlaybackSelection? = withContext(Dispatchers.IO) {
        val live = mediaDao.getMediaByType(MediaType.LIVE).map { it.toMediaSource() }
        val byId = live.associateBy { it.id }
        val watched = history.filter { it.type == MediaType.LIVE }.mapNotNull { byId[it.id] }
        val initial = watched.firstOrNull() ?: return@withContext null
        val playlist = live.filter { it.categoryId == initial.categoryId }
        InitialLivePlaybackSelection(initial, watched.getOrNull(1) ?: playlist.firstOrNull { it.id != initial.id }, playlist)
    }

    /** The live channels of [categoryId] in the panel's order (the playlist of a channel in it). */
    suspend fun liveChannelsOfCategory(categoryId: String): List<MediaSource> = withContext(Dispatchers.IO) {
        mediaDao.getMediaByType(MediaType.LIVE).map { it.toMediaSource() }.filter { it.categoryId == categoryId }
    }

    /** The programme of channel [id] airing at [now] (epoch seconds), from the caches. */
    fun getCachedCurrentEpgForId(id: Int, now: Long): EpgListing? {
        val epgId = channelToEpgMap[id] ?: return null
        val airing = { listing: EpgListing -> (listing.startTimestamp ?: 0L) <= now && (listing.stopTimestamp ?: 0L) > now }
        return currentEpgCache[epgId]?.takeIf(airing) ?: fullEpgData[epgId]?.firstOrNull(airing)
    }

    fun getCachedFullEpgForId(id: Int): List<EpgListing> = channelToEpgMap[id]?.let { fullEpgData[it] ?: fullEpgPrograms[it] }.orEmpty()

    /** Loads a channel's whole stored guide for the full EPG (once at a time per channel). */
    fun loadFullEpg(media: MediaSource) {
        val key = "full:${media.type}:${media.id}"
        if (key in fullEpgLoadingKeys) return
        fullEpgLoadingKeys = fullEpgLoadingKeys + key
        val epgId = guideKey(media)
        channelToEpgMap[media.id] = epgId
        viewModelScope.launch { loadFullEpgForId(epgId, this@MediaViewModel, media.name, media.id, media.type, key) }
    }

    /** The key of a channel's guide: its EPG id, or "stream:<id>" for a channel without one. */
    private fun guideKey(media: MediaSource): String = media.epgId?.takeIf { it.isNotBlank() } ?: "stream:${media.id}"

    /** Loads the guide of one channel into the caches (once at a time per channel). */
    fun loadEpgForChannel(media: MediaSource) {
        val epgId = guideKey(media)
        StoreChannelEpgId(this, media.id, epgId).run()
        if (!fetchingFullEpgIds.add(epgId)) return
        viewModelScope.launch {
            try {
                val epg = withContext(Dispatchers.IO) { _repository.getEpgForChannel(epgId, media.name) }
                CacheCurrentListing(this@MediaViewModel, epgId, epg, epgId, System.currentTimeMillis() / 1000L).run()
            } finally {
                ReleaseFullEpgFetch(this@MediaViewModel, epgId).run()
            }
        }
    }

    /** Loads the past programmes of a catch-up channel (the panel's archive EPG) into archiveEpgData, once at a time per channel. */
    fun loadArchiveEpg(media: MediaSource) {
        val (_, user, pass) = sessionManager.loginInfo ?: return
        if (!fetchingEpgIds.add(media.id)) return
        viewModelScope.launch {
            try {
                markArchiveEpgLoading(media)
                val listings = withContext(Dispatchers.IO) {
                    runCatching { _repository.api.getArchiveEpg(user, pass, media.id).listings.orEmpty() }.getOrDefault(emptyList())
                }.map { it.copy(title = decodeEpgText(it.title), description = decodeEpgText(it.description)) }
                storeArchiveEpg(media, listings)
                archiveEpgLoading[media.id] = false
            } finally {
                ReleaseEpgIdFetch(this@MediaViewModel, media.id).run()
            }
        }
    }

    /** Prefetches the guide of the live category at [index] once. */
    fun prefetchEpgForCategory(index: Int) {
        val category = uiState.liveCategories.getOrNull(index) ?: return
        val key = category.categoryId ?: "index:$index"
        if (key in preparedEpgCategoryIds || !prefetchingCategoryIds.add(key)) return
        viewModelScope.launch { prefetchEpgForCategory(category.items, index, category, key) }
    }

    fun launchTmdbLookup(request: TmdbLookupRequest) {
        val repository = tmdbMetadataRepository ?: return
        viewModelScope.launch { runTmdbLookup(repository, request, this@MediaViewModel) }
    }

    fun publishFavoriteTimelineIfCurrent(generation: Long, state: FavoriteTimelineState): Boolean = synchronized(favoriteTimelineLock) {
        if (generation != favoriteTimelineGeneration) return false
        _favoriteTimelineState.value = state
        true
    }

    /** Makes any timeline being built stale; [epgChanged] also marks the guide as new. */
    fun invalidateFavoriteTimeline(epgChanged: Boolean = false) {
        synchronized(favoriteTimelineLock) {
            favoriteTimelineGeneration++
            if (epgChanged) favoriteTimelineEpgRevision++
        }
    }

    /** Builds the favourites timeline from half an hour back to three hours ahead (epoch seconds). */
    fun prepareFavoriteTimeline() {
        val now = System.currentTimeMillis() / 1000L
        val (generation, revision) = synchronized(favoriteTimelineLock) { ++favoriteTimelineGeneration to favoriteTimelineEpgRevision }
        val snapshot = favorites.sortedWith(MediaViewModelPrepareFavoriteTimelineComparator())
        viewModelScope.launch { prepareFavoriteTimelineJob(snapshot, now - 30 * 60, now + 3 * 3600, revision, generation) }
    }

    /** The live favourites' ids, oldest favourite first: the order the TV favourites were saved in. */
    fun orderedLiveFavoriteIds(): List<Int> =
        favorites.filter { it.type == MediaType.LIVE }.sortedWith(MediaViewModelOrderedLiveFavoriteIdsComparator()).map { it.id }

    fun refreshTvChannelsUi() {
        clearTvChannelCaches()
        homeLiveChannels = emptyList()
    }

    fun refreshTvChannelsFavorites(allFavs: List<MediaEntity>, cats: List<GroupedMedia>) {
        showLiveFavorites(allFavs, cats)
        updateFavorites(allFavs.filter { it.categoryId in sessionManager.getSyncCategories(it.type) }.map { it.toMediaSource() })
        viewModelScope.launch { refreshHomeRows() }
    }

    /** Saves the synced categories of each type and shows the library as they make it. */
    fun applySyncCategories(selection: Map<MediaType, Set<String>>) {
        selection.forEach { (type, ids) -> sessionManager.setSyncCategories(type, ids) }
        val (_, user, pass) = sessionManager.loginInfo ?: return
        viewModelScope.launch { loadLibrary(user, pass) }
    }

    fun setUseLocalPicons(enabled: Boolean) {
        sessionManager.useLocalPicons = enabled
        runInBackground {
            setUseLocalPiconsPreparation()
            refreshTvChannelsUi()
            sessionManager.loginInfo?.let { (_, user, pass) -> loadLibrary(user, pass) }
            setUseLocalPiconsStatus(enabled)
        }
    }

    /** VACUUM and ANALYZE on the app's database. */
    fun optimizeDatabase() = runInBackground {
        withContext(Dispatchers.IO) {
            database.openHelper.writableDatabase.apply {
                execSQL("VACUUM")
                execSQL("ANALYZE")
            }
        }
        onOptimizationFinished()
    }

    fun refreshTvChannels() = runInBackground {
        sessionManager.loginInfo?.let { withContext(Dispatchers.IO) { refreshTvChannelsSync(it) } }
        showStatusMessage("TV-kanalerna har uppdaterats")
        updatingBackground = false
    }

    fun refreshVodLibrary() = runInBackground {
        sessionManager.loginInfo?.let { withContext(Dispatchers.IO) { refreshVodLibrarySync(it) } }
        showStatusMessage("Film- och seriebiblioteket har uppdaterats")
        updatingBackground = false
    }

    /** Makes exactly [orderedIds] the live favourites, dated in that order, then shows them. */
    fun saveTvFavorites(orderedIds: List<Int>) {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val updated = withContext(Dispatchers.IO) {
                mediaDao.getFavorites().filter { it.type == MediaType.LIVE && it.id !in orderedIds }
                    .forEach { mediaDao.updateFavoriteWithDate(it.id, MediaType.LIVE, false, 0L) }
                orderedIds.forEachIndexed { index, id -> mediaDao.updateFavoriteWithDate(id, MediaType.LIVE, true, now + index) }
                mediaDao.getFavorites().filter { it.categoryId in sessionManager.getSyncCategories(it.type) }.map { it.toMediaSource() }
            }
            saveLiveFavorites(updated, orderedIds)
        }
    }

    fun deleteAllFavorites() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { mediaDao.clearFavorites() }
            DeleteFavoritesAction(this@MediaViewModel).run()
            showStatusMessage("Alla favoriter har raderats")
        }
    }

    /** One settings job at a time; updatingBackground is cleared by the job's own status step. */
    private fun runInBackground(block: suspend () -> Unit) {
        if (updatingBackground) return
        updatingBackground = true
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showStatusMessage("Något gick fel: ${e.message}")
                updatingBackground = false
            }
        }
    }

    /** Rebuilds the channel-number lookup from the stored live channels. */
    fun scheduleCachedLiveLookupRebuild() {
        viewModelScope.launch {
            val synced = sessionManager.getSyncCategories(MediaType.LIVE)
            liveChannelsByNumber = withContext(Dispatchers.IO) { mediaDao.getMediaByType(MediaType.LIVE) }
                .filter { it.categoryId in synced && it.serverChannelNumber != null }
                .associate { it.serverChannelNumber!! to it.toMediaSource() }
        }
    }
}
