/*
 * Renders one poster card of a lazy VOD grid and connects its focus, key and click handling to
 * state held by the caller. The class is built once with the grid's items, state holders and
 * callbacks, then invoked for each cell with that cell's index. When a card gains focus it becomes
 * focusedMedia, and its menu action sets mediaToShowMenu. A Left press in the first column moves
 * focus to the category list or to the previous item. Any other key is passed on.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.model.MediaSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MediaListScreenItemContent(
    private val items: List<MediaSource>,
    private val channelFocusRequesters: MutableMap<Int, FocusRequester>,
    private val vodGridColumnCount: Int,
    private val scope: CoroutineScope,
    private val vodCategories: List<VodCategoryDefinition>,
    private val selectedVodCategoryKey: MutableState<VodCategoryKey>,
    private val vodCategoryListState: LazyListState,
    private val vodCategoryFocusRequesters: MutableMap<VodCategoryKey, FocusRequester>,
    private val selectedVodItems: List<MediaSource>,
    private val gridState: LazyGridState,
    private val viewModel: MediaViewModel,
    private val vodPosterWidth: Dp,
    private val vodPosterTextHeight: Dp,
    private val onMediaSelected: (MediaSource) -> Unit,
    private val focusedMedia: MutableState<MediaSource?>,
    private val mediaToShowMenu: MutableState<MediaSource?>
) {

    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // The index must be within items, because the list is indexed directly.
        val media = items[index]

        // One shared requester per channel id, created on first use
        val focusRequester = channelFocusRequesters.getOrPut(media.id) { FocusRequester() }

        // This is keyed on media, so the lambda is rebuilt only when the cell shows a different
        // item.
        val onFocusChanged = remember(media) {
            { state: FocusState ->
                if (state.isFocused) focusedMedia.value = media
            }
        }

        // The handler closes over all of these values, so any change to them rebuilds it.
        val onKeyEvent = remember(index, vodGridColumnCount, scope, vodCategories, selectedVodCategoryKey, vodCategoryListState, vodCategoryFocusRequesters, selectedVodItems, gridState, channelFocusRequesters) {
            handler@{ it: KeyEvent ->
                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                     // Only cells in the first column react. With 4 columns, these are indices 0,
                     // 4, 8 and so on.
                     if (index % vodGridColumnCount == 0) {
                        // The current category is the first one whose first media id appears in
                        // selectedVodItems. If none matches, the key is not consumed.
                        val currentCat = vodCategories.find { cat ->
                            selectedVodItems.any { item -> item.id == cat.mediaIds.firstOrNull() }
                        }
                        // The first cell jumps back to the category list. All other first-column
                        // cells step to the item before them.
                        if (index == 0) {
                            if (currentCat != null) {
                                val catIndex = vodCategories.indexOf(currentCat)
                                // The category list is scrolled first, then there is a 100 ms wait
                                // before focus is requested, so that the category row is laid out
                                // when its requester is used. The selected key is set last.
                                scope.launch {
                                    vodCategoryListState.scrollToItem(catIndex)
                                    delay(100)
                                    vodCategoryFocusRequesters[currentCat.key]?.requestFocus()
                                    selectedVodCategoryKey.value = currentCat.key
                                }
                                return@handler true
                            }
                        } else if (currentCat != null) {
                            // This targets the last cell of the previous row. For example, with 4
                            // columns, index 4 moves to index 3. The 50 ms wait lets that cell
                            // compose before its requester is looked up by the id from
                            // selectedVodItems.
                            scope.launch {
                                gridState.scrollToItem(index - 1)
                                delay(50)
                                channelFocusRequesters[selectedVodItems[index - 1].id]?.requestFocus()
                            }
                            return@handler true
                        }
                    }
                }
                // Returning false lets the default directional focus handling process the event.
                false
            }
        }

        val onSelected = remember(onMediaSelected, media) {
            { onMediaSelected(media) }
        }

        val onMenuClick = remember(media) {
            { mediaToShowMenu.value = media }
        }

        MediaCard(
            media = media,
            viewModel = viewModel,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(onFocusChanged)
                .onKeyEvent(onKeyEvent),
            width = vodPosterWidth,
            isPortrait = true,
            textHeight = vodPosterTextHeight,
            onClick = onSelected,
            onMenuClick = onMenuClick
        )
    }
}
