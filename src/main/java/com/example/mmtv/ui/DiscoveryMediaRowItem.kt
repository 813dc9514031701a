/*
 * Draws one discovery row entry as a media card, given its index in the lazy row. The card shows a
 * copy of the item's media that carries the discovery title and poster. Clicking and favorite
 * toggling act on the item's unmodified media instead. Only the first index takes the focus
 * requester, and only when one is given.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.example.mmtv.model.HomeDiscoveryItem
import com.example.mmtv.model.MediaSource

internal class DiscoveryMediaRowItem(
    private val items: List<HomeDiscoveryItem>,
    private val viewModel: MediaViewModel,
    private val focusRequester: (FocusRequester)?,
    private val onItemFocused: () -> Unit,
    private val onMediaClick: (MediaSource) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Show the discovery title and poster, falling back to the media icon when no poster is set.
        val playSource = item.media.copy(
            name = item.title,
            icon = item.posterUrl?.takeIf(String::isNotBlank) ?: item.media.icon,
        )
        MediaCard(
            media = playSource,
            viewModel = viewModel,
            modifier = if (index == 0 && focusRequester != null) {
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            },
            onItemFocused = onItemFocused,
            onMediaClick = { onMediaClick(item.media) },
            onToggleFavorite = { viewModel.toggleFavorite(item.media) },
        )
    }
}
