/*
 * Holds the playlist, an optional fallback channel, the attempted channel id and the attempt count
 * as one value.
 */
package com.example.mmtv

import com.example.mmtv.model.MediaSource

internal data class InitialLiveStartState(
    val playlist: List<MediaSource>,
    val fallbackChannel: MediaSource?,
    val currentAttemptChannelId: Int,
    val attemptCount: Int
)
