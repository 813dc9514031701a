package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

// The first live playback: the initial channel, an optional fallback channel and all channels.
data class InitialLivePlaybackSelection(
    val initialChannel: MediaSource,
    val fallbackChannel: MediaSource?,
    val allChannels: List<MediaSource>,
)
