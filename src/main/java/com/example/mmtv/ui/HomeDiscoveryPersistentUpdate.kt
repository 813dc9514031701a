/*
 * Restores both the discovery movie and series lists from one persisted snapshot, replacing the
 * current values.
 */
package com.example.mmtv.ui

import com.example.mmtv.repository.PersistentDiscoverySnapshot

internal fun MediaViewModel.applyPersistentDiscovery(persistent: PersistentDiscoverySnapshot) {
        discoveryMovies = persistent.movies
        discoverySeries = persistent.series
    }
