/*
 * Places one EpgListing on the timeline, with clipped start and end timestamps plus an x offset
 * and width in Dp.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.unit.Dp
import com.example.mmtv.model.EpgListing

internal data class TimelineProgramUi(
    val listing: EpgListing,
    val clippedStartTimestamp: Long,
    val clippedEndTimestamp: Long,
    val x: Dp,
    val width: Dp,
)
