/*
 * Renders the search result at index as a SearchMediaCard; index must be within items.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.mmtv.model.MediaSource

@Composable
internal fun LazyGridItemScope.SearchGridItem(
  items: List<MediaSource>,
  index: Int,
  viewModel: MediaViewModel,
  onMediaSelected: (MediaSource) -> Unit,
) {
  val item = items[index]
  // The click lambda is remembered per callback and item, so the card keeps the same instance
  // until either changes.
  SearchMediaCard(
    item,
    viewModel,
    remember(onMediaSelected, item) { { onMediaSelected(item) } },
  )
}
