/*
 * Replaces the discovery series list with the refresh result's items.
 */
package com.example.mmtv.ui

import com.example.mmtv.repository.DiscoveryRefreshResult

internal fun MediaViewModel.applyDiscoverySeries(result: DiscoveryRefreshResult) {
        discoverySeries = result.items
    }
