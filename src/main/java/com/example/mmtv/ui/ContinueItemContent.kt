/*
 * Composes one card of the continue row from a list index and wires it to shared focus state and
 * the selection callback. The index must be within items. The modifier links position i to a focus
 * requester registered under the continue key.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.example.mmtv.model.MediaSource

class ContinueItemContent(
    val items: List<MediaSource>,
    val viewModel: MediaViewModel,
    val onMediaSelected: (MediaSource) -> Unit,
    val homeRowFocusRequesters: Map<String, FocusRequester>,
    val focusedHomeRowKey: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        HistoryCard(
            item = item,
            viewModel = viewModel,
            modifier = homeRowItemModifier(homeRowFocusRequesters, "continue", i),
            onFocus = remember { ContinueFocusAction(focusedHomeRowKey) },
            onClick = remember(onMediaSelected, item) { ContinueMediaClick(onMediaSelected, item) },
        )
    }
}
