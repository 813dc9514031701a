/*
 * Immutable lookup input: metadata key, catalog title, optional year, lookup kind.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.DetailMetadataKey

data class TmdbLookupRequest(
    val key: DetailMetadataKey,
    val catalogTitle: String,
    val year: Int?,
    val kind: TmdbLookupKind
)
