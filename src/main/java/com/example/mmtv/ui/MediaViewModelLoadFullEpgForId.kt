/*
 * Resolves an EPG id for a channel, fetches its programme list and publishes it into the view
 * model's map on the main thread, then always removes the loading key.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import com.example.mmtv.repository.getEpgForChannel

suspend fun loadFullEpgForId(
    epgId: String?, model: MediaViewModel, name: String, id: Int, type: MediaType, key: String
) {
        try {
            var epg = epgId
            // Without an explicit EPG id, fall back to the one stored on the media entry
            if (epg == null) {
                val entity = model.mediaDao.getMediaById(id, type)
                epg = entity?.epgId
                if (epg != null) {
                    withContext(Dispatchers.Main) {
                        // The stored id is recorded with an empty programme list as soon as it is
                        // found, before the fetch finishes.
                        model.fullEpgPrograms += epg to emptyList()
                    }
                }
            }

            // With no id from either source, the work stops here, and the finally block still
            // removes the key.
            epg ?: return
            val programs = model._repository.getEpgForChannel(epg, name)
            if (programs.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    model.fullEpgPrograms += epg to programs
                }
            } else {
                // An empty fetch result still records the id, with no programmes.
                withContext(Dispatchers.Main) {
                    model.fullEpgPrograms += epg to emptyList()
                }
            }
        } catch (_: Exception) {
        } finally {
            // NonCancellable lets the key be removed even after the calling coroutine is
            // cancelled, so the entry is not left marked as loading.
            withContext(NonCancellable + Dispatchers.Main) {
                model.fullEpgLoadingKeys -= key
            }
        }
}
