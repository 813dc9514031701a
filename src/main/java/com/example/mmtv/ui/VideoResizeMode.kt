package com.example.mmtv.ui

/**
 * 이미지/화면 비율을 조절하는 enum입니다.
 *
 * @property playerViewResizeMode ExoPlayer(PlayerView)에 전달할 resizeMode 옵션.
 * @property label 사용자 UI에 표시될 문자열.
 * @property forcedAspectRatio (선택) CINEMA 등 특정 비율을 코드에서 직접 지정하고자 할 때 사용.
 */
internal enum class VideoResizeMode(
  val playerViewResizeMode: Int,
  val label: String,
  val forcedAspectRatio: Float? = null,
) {
  FIT(
    // AspectRatioFrameLayout.RESIZE_MODE_FIT
    playerViewResizeMode = 0,
    label = "FIT",
  ),
  ZOOM(
    // AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    playerViewResizeMode = 4,
    label = "ZOOM",
  ),
  STRETCH(
    // AspectRatioFrameLayout.RESIZE_MODE_FILL
    playerViewResizeMode = 3,
    label = "STRETCH",
  ),

  /**
   * Shares STRETCH's resize mode; only forcedAspectRatio tells the two apart.
   */
  CINEMA(
    // AspectRatioFrameLayout.RESIZE_MODE_FILL, 2.39 비율 강제
    playerViewResizeMode = 3,
    label = "CINEMA",
    forcedAspectRatio = 2.39f,
  ),
  ;

  /**
   * 다음 모드를 순서대로 반환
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
