package com.example.mmtv.model

data class HomeDiscoveryItem(
    val media: MediaSource,
    val title: String,
    val posterUrl: String?
)

/** Where the details page takes its description, poster and rating from. */
enum class MetadataSource { PROVIDER, TMDB }

/** Which details page a metadata lookup belongs to. */
data class DetailMetadataKey(val type: MediaType, val id: Int)

/** Metadata found for a details page (TMDB). */
data class DetailMetadata(
    val title: String,
    val overview: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val releaseYear: Int?,
    val rating: Double?,
    val genres: List<String>
)

data class KeyedDetailMetadata(
    val key: DetailMetadataKey,
    val metadata: DetailMetadata
)
