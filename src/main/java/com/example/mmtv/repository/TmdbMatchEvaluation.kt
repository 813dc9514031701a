/*
 * Evaluation result: chosen candidate or null, counts, and the resulting outcome.
 */
package com.example.mmtv.repository

internal data class TmdbMatchEvaluation(
    val candidate: TmdbMatchCandidate?,
    val candidateCount: Int,
    val exactMatchCount: Int,
    val yearRejectedCount: Int,
    val outcome: TmdbMatchOutcome
)
