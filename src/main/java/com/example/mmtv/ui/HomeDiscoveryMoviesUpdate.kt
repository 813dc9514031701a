/*
 * Replaces the discovery movie list with the refresh result's items.
 */
package com.example.mmtv.ui

import com.example.mmtv.repository.DiscoveryRefreshResult

internal fun MediaViewModel.applyDiscoveryMovies(result: DiscoveryRefreshResult) {
        discoveryMovies = result.items
    }
