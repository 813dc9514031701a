/*
 * Pairs an optional movie and an optional episode with a playback position.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.Episode
import com.example.mmtv.model.MediaSource

data class ResumeData(
    val movie: MediaSource?,
    val episode: Episode?,
    val position: Long
)
