/*
 * Pairs a refresh status with unit counts, a refreshed flag and optional detail text.
 */
package com.example.mmtv.repository

/**
 * Outcome of a catalog refresh.
 */
data class RefreshResult(
    val status: RefreshStatus,
    val successfulUnits: Int = 0,
    val failedUnits: Int = 0,
    val refreshed: Boolean = true,
    val detail: String? = null
) {
    /**
     * True only for SUCCESS; PARTIAL and FAILURE both give false.
     */
    val isCompleteSuccess: Boolean get() = status == RefreshStatus.SUCCESS
}
