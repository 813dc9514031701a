package com.example.mmtv.ui

import androidx.media3.ui.AspectRatioFrameLayout

/**
 * How the picture is fitted to the screen.
 *
 * @property playerViewResizeMode the resizeMode passed to the PlayerView.
 * @property label the text shown in the UI.
 * @property forcedAspectRatio (optional) an aspect ratio set in code, as CINEMA does.
 */
internal enum class VideoResizeMode(
  val playerViewResizeMode: Int,
  val label: String,
  val forcedAspectRatio: Float? = null,
) {
  FIT(
    playerViewResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT,
    label = "FIT",
  ),
  ZOOM(
    playerViewResizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    label = "ZOOM",
  ),
  STRETCH(
    playerViewResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL,
    label = "STRETCH",
  ),

  /**
   * Shares STRETCH's resize mode; only forcedAspectRatio tells the two apart.
   */
  CINEMA(
    // Forced to 2.39:1
    playerViewResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL,
    label = "CINEMA",
    forcedAspectRatio = 2.39f,
  ),
  ;

  /**
   * Returns the next mode in order.
   */
  public fun next(): VideoResizeMode = when (this) {
    // Cycles FIT, ZOOM, STRETCH, CINEMA, then back to FIT. Because this when has no else branch, a
    // new constant will not compile until it gets a branch here.
    FIT -> ZOOM
    ZOOM -> STRETCH
    STRETCH -> CINEMA
    CINEMA -> FIT
  }
}
