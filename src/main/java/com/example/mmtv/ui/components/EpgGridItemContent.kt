/*
 * Renders one channel row of the programme grid by handing the channel at the given index to
 * EpgRow, with a 1-based row number. The row holding the selected media gets the initial focus
 * requester. When nothing is selected, the first row gets it instead. When a programme in the row
 * gains focus, the callback stores that programme and its channel in the shared states. If the
 * programme lies wholly outside the visible window, the callback also animates the shared
 * horizontal scroll to bring it into view.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.example.mmtv.model.EpgListing
import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.MediaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.EpgGridItemContent(
    index: Int,
    items: List<MediaSource>,
    viewModel: MediaViewModel,
    startTime: Long,
    blueTheme: Color,
    dpPerMinute: Float,
    horizontalScrollState: ScrollState,
    initialFocusRequester: FocusRequester,
    onChannelSelected: (MediaSource) -> Unit,
    coroutineScope: CoroutineScope,
    density: Density,
    focusedEpg: MutableState<EpgListing?>,
    focusedChannel: MutableState<MediaSource?>
) {
    // The index must lie within items, or this lookup throws.
    val item = items[index]
    val selectedMedia = viewModel.selectedMedia
    val isSelected = (selectedMedia != null && item.id == selectedMedia.id) ||
        (viewModel.selectedMedia == null && index == 0)

    EpgRow(
        index = index + 1,
        channel = item,
        viewModel = viewModel,
        startTimestamp = startTime,
        turquoise = blueTheme,
        dpPerMinute = dpPerMinute,
        horizontalScrollState = horizontalScrollState,
        gridFocusRequester = if (isSelected) initialFocusRequester else null,
        onChannelSelected = onChannelSelected,
        onProgramFocused = remember(item, coroutineScope, density, horizontalScrollState, startTime, dpPerMinute) {
            { epg: EpgListing? ->
                // Remember the focused programme and its channel
                focusedEpg.value = epg
                focusedChannel.value = item

                // Dynamic Horizontal Scroll Logic
                val start = epg?.startTimestamp ?: 0L
                // A null programme falls back to timestamp 0 for both ends.
                val stop = epg?.stopTimestamp ?: 0L
                // Timestamps are in seconds. For example, 1830 s after startTime becomes 30 whole
                // minutes, and at 4 dp per minute that gives 120.dp.
                val startOffset = ((start - startTime) / 60 * dpPerMinute).dp
                // Integer division drops leftover seconds before scaling, so both offsets snap to
                // whole minutes.
                val stopOffset = ((stop - startTime) / 60 * dpPerMinute).dp

                // animateScrollTo suspends, so the non-suspending focus callback starts it in the
                // supplied scope.
                coroutineScope.launch {
                    try {
                        // The scroll position is in pixels and is converted to dp so it can be
                        // compared with the programme offsets.
                        val visibleStart = with(density) { horizontalScrollState.value.toDp() }
                        // The visible width is a fixed 980 dp, not measured from the layout.
                        val visibleWidth = 980.dp

                        // A programme that is partly visible matches neither branch and causes no
                        // scroll. For example, with the view at 2000 dp and a programme ending at
                        // 1500 dp, the target is 1500 − 980 + 60 = 580 dp, which leaves the
                        // programme's end 60 dp inside the right edge.
                        if (stopOffset < visibleStart) { // Program ends before view starts
                            horizontalScrollState.animateScrollTo(
                                with(density) { (stopOffset - visibleWidth + 60.dp).toPx() }.toInt()
                            )
                        } else if (startOffset > visibleStart + visibleWidth) { // Program starts after view ends
                            // For example, with the view at 2000 dp and a programme starting at
                            // 3200 dp (past 2980 dp), the target is 3180 dp, which places its
                            // start 20 dp from the left edge.
                            horizontalScrollState.animateScrollTo(
                                with(density) { (startOffset - 20.dp).toPx() }.toInt()
                            )
                        }
                    } catch (e: Exception) {
                        // Scroll failures are ignored
                    }
                }
            }
        }
    )
}
