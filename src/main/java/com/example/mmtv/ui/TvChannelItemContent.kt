/*
 * Renders one channel row of a lazy list by index. It looks up the MediaSource, gives it a
 * FocusRequester kept per media id in a shared map, and chains focus and key modifiers before
 * drawing TvChannelItem. Focus changes go to a MediaFocusListener given onItemFocused and
 * focusedMedia, key events to a CategoryKeyHandler given the category requesters and selected
 * index, and the select and menu actions are wrapped in remembered callback objects.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent

import com.example.mmtv.model.MediaSource

class TvChannelItemContent(
    private val items: List<MediaSource>,
    private val channelFocusRequesters: MutableMap<Int, FocusRequester>,
    private val viewModel: MediaViewModel,
    private val onItemFocused: (MediaSource?) -> Unit,
    private val categoryFocusRequesters: MutableMap<Int, FocusRequester>,
    private val selectedCategoryIndex: MutableIntState,
    private val onMediaSelected: (MediaSource) -> Unit,
    private val focusedMedia: MutableState<MediaSource?>,
    private val mediaToShowMenu: MutableState<MediaSource?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]

        // getOrPut keeps one requester per id across recompositions and shares it through the map,
        // so code holding the map can move focus to this channel; items with equal ids share one
        // requester.
        val focusRequester = channelFocusRequesters.getOrPut(item.id) {
            FocusRequester()
        }

        val baseModifier = Modifier.focusRequester(focusRequester)

        // Keyed on item and onItemFocused, so the listener is rebuilt only when either changes and
        // the modifier argument stays the same instance between recompositions.
        val modifierWithFocus = baseModifier.onFocusChanged(
            remember(item, onItemFocused) {
                MediaFocusListener(
                    media = item,
                    onItemFocused = onItemFocused,
                    focusedMediaState = focusedMedia
                )
            }
        )

        // Rebuilt only when the requester map or the selected-index state object is replaced, not
        // when their contents change.
        val modifier = modifierWithFocus.onKeyEvent(
            remember(categoryFocusRequesters, selectedCategoryIndex) {
                CategoryKeyHandler(
                    categoryFocusRequesters = categoryFocusRequesters,
                    selectedCategoryIndexState = selectedCategoryIndex
                )
            }
        )

        TvChannelItem(
            item = item,
            viewModel = viewModel,
            modifier = modifier,
            onMediaSelected = remember(onMediaSelected, item) {
                MediaSelectAction(
                    onMediaSelected = onMediaSelected,
                    item = item
                )
            },
            onShowMenu = remember(item) {
                OpenMediaMenuAction(
                    media = item,
                    mediaToShowMenu = mediaToShowMenu
                )
            }
        )
    }
}
