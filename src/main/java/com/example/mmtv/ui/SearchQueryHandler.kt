/*
 * Searches the database for a query and publishes the matches to the view model's
 * _dbSearchResults. Queries shorter than two characters clear the results at once. Longer queries
 * wait 250 ms, query each media type on the IO dispatcher, then map the entities to MediaSource on
 * the Default dispatcher.
 */
package com.example.mmtv.ui

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.MediaSource
import com.example.mmtv.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class SearchQueryHandler(private val model: MediaViewModel) {

    suspend operator fun invoke(query: String) {
        if (query.length < 2) {
            model._dbSearchResults.value = emptyList()
            return
        }
        try {
            // The delay is cancellable, so a call cancelled during the wait does no database work.
            delay(250)
            // Wraps the query in LIKE wildcards so it matches anywhere; for example, "ab" becomes
            // "%ab%".
            val sqlQuery = "%$query%"
            val allEntities = withContext(Dispatchers.IO) {
                val selectedCats = MediaType.entries.associateWith {
                    model.sessionManager.getSyncCategories(it).toList()
                }
                val entities = mutableListOf<MediaEntity>()
                for (type in MediaType.entries) {
                    currentCoroutineContext().ensureActive()
                    val categoryIds = selectedCats.getValue(type)
                    // A type with no selected sync categories is skipped rather than searched.
                    if (categoryIds.isNotEmpty()) {
                        // The limit of 100 applies to each type, so the combined list can hold
                        // more than 100 entities.
                        entities.addAll(model.mediaDao.searchMediaByType(sqlQuery, type, categoryIds, 100))
                    }
                }
                entities
            }
            val finalResult = withContext(Dispatchers.Default) {
                val list = ArrayList<MediaSource>(allEntities.size)
                for (entity in allEntities) {
                    currentCoroutineContext().ensureActive()
                    list.add(model.toMediaSource(entity))
                }
                list
            }
            // Checks again so that a call cancelled during mapping never publishes its results.
            currentCoroutineContext().ensureActive()
            model._dbSearchResults.value = finalResult
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            model._dbSearchResults.value = emptyList()
        }
    }
}
