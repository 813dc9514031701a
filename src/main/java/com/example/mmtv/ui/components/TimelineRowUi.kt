/*
 * Pairs a favorite row with its laid-out programs; its source.channel is what Enter selects.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.ui.FavoriteTimelineRow

internal data class TimelineRowUi(
    val source: FavoriteTimelineRow,
    val programs: List<TimelineProgramUi>,
)
