/*
 * Renders one VOD category tab of a lazy list by index. It looks up the category definition, keeps
 * a FocusRequester per category key in a shared map, builds the display title from the
 * definition's title and an id chosen from the key, and marks the tab selected when its key equals
 * selectedVodCategoryKey. Focus changes go to a VodCategoryFocusListener, and key events go to a
 * VodKeyHandler that also receives the grid state, coroutine scope, current VOD items and channel
 * focus requesters. Selection goes to a VodCategorySelectAction; all three objects are remembered,
 * so recomposition reuses them until their inputs change.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent

import com.example.mmtv.model.MediaSource

import kotlinx.coroutines.CoroutineScope

class VodCategoryItemContent(
    private val items: List<VodCategoryDefinition>,
    private val vodCategoryFocusRequesters: MutableMap<VodCategoryKey, FocusRequester>,
    private val focusedVodCategoryKey: MutableState<VodCategoryKey>,
    private val selectedVodCategoryKey: MutableState<VodCategoryKey>,
    private val onVodCategorySelected: (VodCategoryKey) -> Unit,
    private val selectedVodItems: List<MediaSource>,
    private val coroutineScope: CoroutineScope,
    private val gridState: LazyGridState,
    private val channelFocusRequesters: MutableMap<Int, FocusRequester>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val definition = items[index]

        // Created on the first composition of a key and kept in the shared map, so other code can
        // move focus to this tab by its key.
        val focusRequester = vodCategoryFocusRequesters.getOrPut(
            definition.key
        ) {
            FocusRequester()
        }

        val title = categoryDisplayTitle(
            title = definition.title,
            categoryId = when (val key = definition.key) {
                VodCategoryKey.History -> "HISTORY"
                VodCategoryKey.Favorites -> "FAVORITES"
                VodCategoryKey.All -> "__ALL_VOD__"
                is VodCategoryKey.Provider -> key.categoryId
                else -> null
            },
            isMovieList = false
        )

        // The state is read during composition, so a change of the selected key recomposes this
        // tab and updates its highlight.
        val isSelectedIndex =
            selectedVodCategoryKey.value == definition.key

        val baseModifier = Modifier.focusRequester(focusRequester)

        // Rebuilt only when the focused-key state object or the definition changes.
        val modifierWithFocus = baseModifier.onFocusChanged(
            remember(focusedVodCategoryKey, definition) {
                VodCategoryFocusListener(
                    category = definition,
                    focusedVodCategoryKeyState = focusedVodCategoryKey
                )
            }
        )

        // Keyed on all seven inputs, so passing a new selectedVodItems list or grid state builds a
        // fresh handler; otherwise the same instance is kept.
        val modifier = modifierWithFocus.onKeyEvent(
            remember(
                selectedVodCategoryKey,
                focusedVodCategoryKey,
                onVodCategorySelected,
                selectedVodItems,
                coroutineScope,
                gridState,
                channelFocusRequesters
            ) {
                VodKeyHandler(
                    onVodCategorySelected = onVodCategorySelected,
                    selectedVodItems = selectedVodItems,
                    scope = coroutineScope,
                    focusedVodCategoryKeyState = focusedVodCategoryKey,
                    selectedVodCategoryKeyState = selectedVodCategoryKey,
                    gridState = gridState,
                    channelFocusRequesters = channelFocusRequesters
                )
            }
        )

        VodCategoryTab(
            title = title,
            selected = isSelectedIndex,
            modifier = modifier,
            onSelect = remember(
                selectedVodCategoryKey,
                definition,
                focusedVodCategoryKey,
                onVodCategorySelected
            ) {
                VodCategorySelectAction(
                    category = definition,
                    onVodCategorySelected = onVodCategorySelected,
                    selectedVodCategoryKeyState = selectedVodCategoryKey,
                    focusedVodCategoryKeyState = focusedVodCategoryKey
                )
            }
        )
    }
}
