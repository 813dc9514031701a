/*
 * Holds cached movie and series discovery lists, each with a nullable cache time; all fields
 * default to empty.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.HomeDiscoveryItem

data class PersistentDiscoverySnapshot(
    val movies: List<HomeDiscoveryItem> = emptyList(),
    val series: List<HomeDiscoveryItem> = emptyList(),
    val moviesCachedAt: Long? = null,
    val seriesCachedAt: Long? = null,
)
