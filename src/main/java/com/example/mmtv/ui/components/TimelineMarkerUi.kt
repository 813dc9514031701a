/*
 * Pairs a marker label with its horizontal position on the timeline, in Dp.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.unit.Dp

internal data class TimelineMarkerUi(
    val label: String,
    val x: Dp,
)
