/*
 * Returns a composable item lambda that a lazy list calls with an index, which is looked up in
 * items, so the item count given to the list must not exceed items.size, or items[index] throws; a
 * null focusRequester leaves every item unmodified.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.example.mmtv.model.MediaSource

// Item content of a home media row: the first item gets the focusRequester, and a horizontal row
// shows a HistoryCard where a vertical one shows a MediaCard.
internal fun mediaRowItemContent(
    items: List<MediaSource>,
    focusRequester: FocusRequester?,
    isHorizontal: Boolean,
    viewModel: MediaViewModel,
    onItemFocused: () -> Unit,
    onMediaClick: (MediaSource) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val itemModifier = Modifier
        .then(if (index == 0 && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
    if (isHorizontal) {
        // Each action is wrapped in remember keyed on the values it captures, so recomposition
        // reuses the same lambda until the item, viewModel or onMediaClick changes.
        HistoryCard(
            item = item,
            viewModel = viewModel,
            modifier = itemModifier,
            onFocus = onItemFocused,
            onFocusAction = remember(viewModel, item) { historyFocusAction(viewModel, item) },
            onClickAction = remember(onMediaClick, item) { historyClickAction(onMediaClick, item) },
        )
    } else {
        // Same remember keying as the horizontal branch, but with the card action builders instead
        // of the history ones.
        MediaCard(
            media = item,
            viewModel = viewModel,
            modifier = itemModifier,
            onFocus = onItemFocused,
            onClickAction = remember(onMediaClick, item) { cardClickAction(onMediaClick, item) },
            onFocusAction = remember(viewModel, item) { cardFocusAction(viewModel, item) },
        )
    }
}
