/*
 * Scrolls the season list to the target season and focuses it. It then scrolls the outer details
 * list so the season selector sits at a fixed offset from the top, but only when the selector lies
 * lower than that offset.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Density

class ScrollToSeasonEffect(
    private val seasonListState: LazyListState,
    private val targetIndex: Int,
    private val seasonFocusRequester: FocusRequester,
    private val detailsListState: LazyListState,
    private val density: Density,
) {
    suspend operator fun invoke() {
        seasonListState.animateScrollToItem(index = targetIndex, scrollOffset = 0)
        // Each frame wait lets the preceding scroll or focus change settle before the next step
        // reads layout.
        withFrameNanos {}
        seasonFocusRequester.requestFocus()
        withFrameNanos {}
        val selectorInfo =
            detailsListState.layoutInfo.visibleItemsInfo
                .firstOrNull { it.key == "details_season_selector" }
        // Skipped when the selector is not visible, since its offset is then unknown.
        if (selectorInfo != null) {
            val targetOffsetPx = with(density) { SEASON_SELECTOR_TARGET_OFFSET.roundToPx() }
            // Only scrolls up toward the offset; a selector already above it stays where it is.
            if (selectorInfo.offset > targetOffsetPx) {
                detailsListState.animateScrollToItem(
                    index = selectorInfo.index,
                    scrollOffset = targetOffsetPx,
                )
            }
        }
    }
}
