/*
 * Fetches TMDB metadata for one request, reports to the enrichment coordinator whether any was
 * found, and starts a follow-up lookup when the coordinator returns a refined request.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.KeyedDetailMetadata
import com.example.mmtv.repository.TmdbLookupRequest
import com.example.mmtv.repository.TmdbMetadataRepository

suspend fun runTmdbLookup(
    repository: TmdbMetadataRepository, request: TmdbLookupRequest, model: MediaViewModel
) {
        val metadata = repository.getMetadata(request)
        val completion = model.tmdbEnrichmentCoordinator.complete(request, metadata != null)
        // Metadata is published only when the coordinator allows it and the request's key still
        // matches the active detail key, so results for any other key are dropped.
        if (completion.shouldPublish && model.activeTmdbDetailKey == request.key && metadata != null) {
            model.keyedTmdbDetailMetadata = KeyedDetailMetadata(request.key, metadata)
        }
        completion.refinedRequest?.let { refinedRequest ->
            model.launchTmdbLookup(refinedRequest)
        }
}
