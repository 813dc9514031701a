package com.example.mmtv.ui

import androidx.media3.common.Format
import androidx.media3.common.Tracks

/**
 * Holds a Tracks.Group, a track index and a Format; data-class equality compares all three.
 */
data class AudioTrackOption(
    val group: Tracks.Group,
    val trackIndex: Int,
    val format: Format
)
