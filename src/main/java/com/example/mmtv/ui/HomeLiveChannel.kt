/*
 * Pairs a live channel's media with its current program, if known.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource

data class HomeLiveChannel(
    val media: MediaSource,
    val currentProgram: EpgListing? = null,
)
