/*
 * Result of a finished lookup: publish flag plus optional follow-up request; defaults do neither.
 */
package com.example.mmtv.repository

data class TmdbLookupCompletion(
    val shouldPublish: Boolean = false,
    val refinedRequest: TmdbLookupRequest? = null
)
