package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

// 直播初始播放选择：初始频道、可选的回退频道以及全部频道列表。
data class InitialLivePlaybackSelection(
    val initialChannel: MediaSource,
    val fallbackChannel: MediaSource?,
    val allChannels: List<MediaSource>,
)
