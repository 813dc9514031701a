// Stand-in for TMDB's API: /3/search/movie|tv (query, optional year) and /3/movie|tv/{id} details,
// answered from the titles in stub-data.json; a wrong api_key gets 401 as TMDB gives.
package com.example.mmtv.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Checks api_key, then answers /3/search/{kind} by case-insensitive substring match on either
 * title plus an optional year prefix, and /3/{kind}/{id} with one title's details.
 */
class TmdbStub(private val data: StubData) {
    fun handle(exchange: HttpExchange) {
        val q = exchange.query()
        if (q["api_key"] != data.tmdb.apiKey) {
            return exchange.respondJson(mapOf("status_code" to 7, "status_message" to "Invalid API key"), 401)
        }
        val parts = exchange.requestURI.path.trim('/').split('/')
        when {
            parts.size == 3 && parts[1] == "search" -> {
                val query = q["query"].orEmpty().lowercase()
                val year = q["year"] ?: q["first_air_date_year"]
                val results = data.tmdb.titles.filter { t ->
                    t.kind == parts[2] && query.isNotBlank() &&
                        (query in t.title.lowercase() || query in t.originalTitle.lowercase()) &&
                        (year == null || t.date.startsWith(year))
                }
                exchange.respondJson(mapOf("page" to 1, "results" to results.map { json(it) }, "total_results" to results.size))
            }
            parts.size == 3 -> {
                val title = data.tmdb.titles.firstOrNull { it.kind == parts[1] && it.id.toString() == parts[2] }
                    ?: return exchange.respondJson(mapOf("status_code" to 34), 404)
                // Genre ids here are list positions from 1, unlike TMDB's fixed genre ids.
                exchange.respondJson(json(title) + mapOf("genres" to title.genres.mapIndexed { i, g -> mapOf("id" to i + 1, "name" to g) }))
            }
            else -> exchange.respondJson(mapOf("status_code" to 34), 404)
        }
    }

    private fun json(t: StubTmdbTitle): Map<String, Any> {
        val movie = t.kind == "movie"
        return mapOf(
            "id" to t.id,
            (if (movie) "title" else "name") to t.title,
            (if (movie) "original_title" else "original_name") to t.originalTitle,
            (if (movie) "release_date" else "first_air_date") to t.date,
            "overview" to t.overview,
            "vote_average" to t.rating,
            "poster_path" to "/poster-${t.id}.jpg",
            "backdrop_path" to "/backdrop-${t.id}.jpg"
        )
    }
}
