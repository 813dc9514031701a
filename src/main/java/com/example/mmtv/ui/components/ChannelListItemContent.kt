/*
 * Builds one channel row of a lazy list from its index. It looks up the item, takes or creates the
 * item's focus requester in the shared map, works out selection from the view model, and wires
 * click, focus and key handlers into the row. Each handler is remembered with its inputs as keys,
 * so recomposition reuses it until one of those inputs changes.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent

import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.MediaViewModel

internal class ChannelListItemContent(
    private val items: List<MediaSource>,
    private val channelFocusRequesters: MutableMap<Int, FocusRequester>,
    private val viewModel: MediaViewModel,
    private val onFocusedChannelChanged: (MediaSource) -> Unit,
    private val onOverlayStateChange: (String) -> Unit,
    private val isVisible: Boolean,
    private val onMediaSelected: (MediaSource) -> Unit,
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val item = items[index]
        // The map is keyed by item id, so each channel keeps one requester across recompositions,
        // and the map gains an entry for each new id.
        val itemFocusRequester = channelFocusRequesters.getOrPut(item.id) { FocusRequester() }
        // When no media is selected, this is false, so no row is marked selected.
        val isSelected = viewModel.selectedMedia?.id == item.id
        ChannelListItem(
            item = item,
            isSelected = isSelected,
            isFocused = isVisible,
            viewModel = viewModel,
            onClick = remember(onMediaSelected, item) { ChannelSelectAction(onMediaSelected, item) },
            modifier = Modifier
                .focusRequester(itemFocusRequester)
                .onFocusChanged(remember(item, onFocusedChannelChanged) {
                    ChannelFocusHandler(item, onFocusedChannelChanged)
                })
                .onKeyEvent(remember(onOverlayStateChange) {
                    ChannelKeyHandler(onOverlayStateChange)
                }),
        )
    }
}
