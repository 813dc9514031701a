/*
 * Looks up details-page metadata for a catalogue title on TMDB and decides whether a failed lookup
 * deserves one retry. getMetadata searches by title and kind, filters the hits with
 * evaluateTmdbCandidates, then fetches full details for the first survivor and maps them into
 * DetailMetadata. TmdbEnrichmentCoordinator takes the outcome of an INITIAL lookup and, when
 * nothing was found, produces a REFINED request with a cleaned title. A refined request that fails
 * gets no further retry.
 */
package com.example.mmtv.repository

import com.example.mmtv.api.ApiClient
import com.example.mmtv.model.DetailMetadata
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CancellationException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The outcomes are checked in the order listed, so a search with no results is always
 * NO_CANDIDATES, never NO_EXACT_TITLE.
 */
enum class TmdbMatchOutcome { MATCHED, NO_CANDIDATES, NO_EXACT_TITLE, YEAR_REJECTED }

/**
 * The alternate JSON names let one class parse both movie responses (title, release_date) and tv
 * responses (name, first_air_date).
 */
internal data class TmdbTitle(
    @SerializedName("id") val id: Int,
    @SerializedName("title", alternate = ["name"]) val title: String?,
    @SerializedName("original_title", alternate = ["original_name"]) val originalTitle: String?,
    @SerializedName("release_date", alternate = ["first_air_date"]) val releaseDate: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("genres") val genres: List<TmdbGenre>?
)

internal data class TmdbGenre(@SerializedName("name") val name: String)

internal data class TmdbSearchResult(@SerializedName("results") val results: List<TmdbTitle>?)

/** TMDB's v3 API; kind is "movie" or "tv". */
internal interface TmdbService {
    /**
     * The language parameter defaults to "sv-SE" unless a caller passes another.
     */
    @GET("search/{kind}")
    suspend fun search(@Path("kind") kind: String, @Query("query") query: String, @Query("api_key") apiKey: String, @Query("language") language: String = "sv-SE"): TmdbSearchResult

    @GET("{kind}/{id}")
    suspend fun details(@Path("kind") kind: String, @Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "sv-SE"): TmdbTitle
}

/**
 * Runs of anything other than letters or digits become single spaces, so "Spider-Man: No Way Home"
 * and "spider man no way home" compare equal.
 */
private fun normalizeTmdbTitle(title: String?): String =
    title.orEmpty().lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

/**
 * Keeps the candidates whose localised or original title equals [title], then those released in
 * [year] when both years are known; the first left is the match.
 */
internal fun evaluateTmdbCandidates(title: String, year: Int?, candidates: List<TmdbMatchCandidate>): TmdbMatchEvaluation {
    val wanted = normalizeTmdbTitle(title)
    val exact = candidates.filter { normalizeTmdbTitle(it.localizedTitle) == wanted || normalizeTmdbTitle(it.originalTitle) == wanted }
    val inYear = exact.filter { candidate ->
        val released = candidate.releaseDate?.take(4)?.toIntOrNull()
        // A missing or unparsable date keeps the candidate: "" takes to "" and gives null, while
        // "2019-05-01" gives 2019 and must equal the year. A null year keeps every exact match.
        year == null || released == null || released == year
    }
    val outcome = when {
        candidates.isEmpty() -> TmdbMatchOutcome.NO_CANDIDATES
        exact.isEmpty() -> TmdbMatchOutcome.NO_EXACT_TITLE
        inYear.isEmpty() -> TmdbMatchOutcome.YEAR_REJECTED
        else -> TmdbMatchOutcome.MATCHED
    }
    // The arguments are the first in-year candidate, the total count, the exact-title count and
    // the count rejected by year. For example, 5 results with 2 exact titles, 1 of them in year,
    // give (that one, 5, 2, 1, MATCHED).
    return TmdbMatchEvaluation(inYear.firstOrNull(), candidates.size, exact.size, exact.size - inYear.size, outcome)
}

/** Details-page metadata from TMDB, for a catalogue title and year. */
class TmdbMetadataRepository(private val apiKey: String) {
    /**
     * The service is built once per repository and shares ApiClient.httpClient.
     */
    private val service = Retrofit.Builder()
        .baseUrl("https://api.themoviedb.org/3/")
        .client(ApiClient.httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TmdbService::class.java)

    /** Null when no result has the exact title in the right year, or TMDB can't be reached. */
    suspend fun getMetadata(request: TmdbLookupRequest): DetailMetadata? {
        val kind = if (request.key.type == com.example.mmtv.model.MediaType.SERIES) "tv" else "movie"
        return try {
            val results = service.search(kind, request.catalogTitle, apiKey).results.orEmpty()
            val evaluation = evaluateTmdbCandidates(
                request.catalogTitle, request.year,
                results.map { TmdbMatchCandidate(it.id, it.title, it.originalTitle, it.releaseDate) }
            )
            // The return exits getMetadata itself, so the details request is only made for a
            // match.
            val match = evaluation.candidate ?: return null
            // A second request fetches the full record for the matched id, and that record's
            // fields, not the search row's, fill the result.
            val details = service.details(kind, match.id, apiKey)
            // A missing title falls back to the catalogue title. A blank overview becomes null.
            // Image paths are appended to IMAGE_BASE_URL, and the year is the first four
            // characters of the date.
            DetailMetadata(
                title = details.title ?: request.catalogTitle,
                overview = details.overview?.takeIf { it.isNotBlank() },
                posterUrl = details.posterPath?.let { IMAGE_BASE_URL + it },
                backdropUrl = details.backdropPath?.let { IMAGE_BASE_URL + it },
                releaseYear = details.releaseDate?.take(4)?.toIntOrNull(),
                rating = details.voteAverage,
                genres = details.genres.orEmpty().map { it.name }
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of the cancellation turning
            // into a null result.
            throw e
        } catch (_: Exception) {
            // Network, HTTP or parse failures return null, the same as finding no match.
            null
        }
    }

    companion object {
        const val IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500"
    }
}

/** Decides what a finished lookup leads to: publish it, or try once more with a cleaned title. */
class TmdbEnrichmentCoordinator {
    fun complete(request: TmdbLookupRequest, found: Boolean): TmdbLookupCompletion {
        if (found) return TmdbLookupCompletion(shouldPublish = true)
        // Only an INITIAL lookup is retried, so each title gets at most one refined attempt.
        if (request.kind != TmdbLookupKind.INITIAL) return TmdbLookupCompletion()
        val cleaned = cleanCatalogTitle(request.catalogTitle)
        // Example: "SE - Dune (2021) 4K" cleans to "Dune", which differs from the original, so a
        // REFINED request for "Dune" follows. A title that cleans to blank or to itself ends here.
        return if (cleaned.isNotBlank() && cleaned != request.catalogTitle) {
            TmdbLookupCompletion(refinedRequest = request.copy(catalogTitle = cleaned, kind = TmdbLookupKind.REFINED))
        } else {
            TmdbLookupCompletion()
        }
    }

    /** Drops what providers add to titles: "SE - " prefixes, bracketed years and tags, quality marks. */
    fun cleanCatalogTitle(title: String): String = title
        .replace(Regex("^[A-Z]{2,3}\\s*[-:|]\\s*"), "")
        .replace(Regex("[(\\[][^)\\]]*[)\\]]"), " ")
        .replace(Regex("\\b(4K|UHD|FHD|HD|SD|MULTI[- ]?SUB)\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}
