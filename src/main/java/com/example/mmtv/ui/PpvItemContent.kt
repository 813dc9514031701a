/*
 * Renders one PPV item of a lazy list. It gives the item a FocusRequester keyed by its id, which
 * is the lookup PpvChannelKeyHandler uses for Right. It attaches the Left handler that returns to
 * the selected category. It also binds a click action to onMediaSelected.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent

import com.example.mmtv.model.MediaSource

class PpvItemContent(
    private val items: List<MediaSource>,
    private val channelFocusRequesters: MutableMap<Int, FocusRequester>,
    private val viewModel: MediaViewModel,
    private val categoryFocusRequesters: MutableMap<Int, FocusRequester>,
    private val selectedCategoryIndexDelegate: MutableIntState,
    private val onMediaSelected: (MediaSource) -> Unit
) {

    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // Index must be within items; an out-of-range index throws.
        val item = items[index]

        // getOrPut creates a requester only the first time an id is seen, so the same requester is
        // reused on every recomposition.
        val requester =
            channelFocusRequesters.getOrPut(item.id) { FocusRequester() }

        PpvItem(
            item,
            viewModel,
            Modifier.focusRequester(requester)
                .onKeyEvent(
                    remember(categoryFocusRequesters, selectedCategoryIndexDelegate) {
                        PpvCategoryKeyHandler(
                            categoryFocusRequesters,
                            selectedCategoryIndexDelegate
                        )
                    }
                ),
            remember(onMediaSelected, item) {
                // Rebuilt only when the callback or the item changes.
                PpvMediaSelectAction(onMediaSelected, item)
            }
        )
    }
}
