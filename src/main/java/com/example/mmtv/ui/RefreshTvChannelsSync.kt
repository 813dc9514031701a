/*
 * Runs a full live TV refresh on the caller's dispatcher: channel sync, EPG fetch and icon
 * resolution run first, then the UI is updated on the main dispatcher. A cached lookup rebuild is
 * scheduled only when the sync fully succeeded.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.example.mmtv.repository.getJustCategories

/**
 * Synkar live-kanaler och EPG, löser kanalikoner och laddar sedan om live-kategorierna
 * och favoriterna (via [refreshTvChannelsUi] och [refreshTvChannelsFavorites]).
 */
internal suspend fun MediaViewModel.refreshTvChannelsSync(creds: Triple<String, String, String>) {
    val (_, user, pass) = creds
    val result = _repository.syncLiveChannels(user, pass)
    invalidateFavoriteTimeline()
    _repository.fetchAndStoreEpg(user, pass)
    invalidateFavoriteTimeline(true)
    _repository.resolveLiveIcons()

    withContext(Dispatchers.Main) {
        refreshTvChannelsUi()
    }

    val cats = _repository.getJustCategories(MediaType.LIVE, user, pass, true)
    val allFavs = mediaDao.getFavorites()
    withContext(Dispatchers.Main) {
        refreshTvChannelsFavorites(allFavs, cats)
    }

    // A partial or failed sync still refreshes the UI but skips the rebuild.
    if (result.isCompleteSuccess) {
        scheduleCachedLiveLookupRebuild()
    }
}
