/*
 * Composes one card of the live row from a list index. The program shown is the view model's
 * cached guide entry for the channel at the current time value. When the cache returns null, it
 * falls back to the program stored on the item. Focus and click callbacks are remembered objects
 * tied to shared state.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.example.mmtv.model.MediaSource

class LiveItemContent(
    val items: List<HomeLiveChannel>,
    val viewModel: MediaViewModel,
    val onMediaSelected: (MediaSource) -> Unit,
    val currentTime: MutableLongState,
    val homeRowFocusRequesters: Map<String, FocusRequester>,
    val focusedLiveId: MutableState<Int>,
    val presentedLiveId: MutableState<Int>,
    val focusedHomeRowKey: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // This reads currentTime.longValue during composition, so a new time value recomposes the
        // card and repeats the lookup. For example, on a cache miss the card shows
        // item.currentProgram.
        val epg = viewModel.getCachedCurrentEpgForId(
            item.media.id,
            currentTime.longValue,
        ) ?: item.currentProgram
        HomeLiveCard(
            media = item.media,
            epg = epg,
            modifier = homeRowItemModifier(homeRowFocusRequesters, "live", i),
            onFocus = remember { LiveChannelFocusHandler(focusedLiveId, presentedLiveId, focusedHomeRowKey) },
            onClick = remember(onMediaSelected, item) { LiveChannelSelectAction(onMediaSelected, item) },
        )
    }
}
