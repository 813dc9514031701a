/*
 * Builds one row of the category list from its index. The row's group supplies the title and icon,
 * and focus, key and click behaviour come from small handler objects that share the row index and
 * the caller's state. The focus handler writes the shared focused index, which every row then
 * compares with its own index. The key and click handlers both record the selection and open the
 * channel list.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent

import com.example.mmtv.model.GroupedMedia
import com.example.mmtv.ui.MediaViewModel

/**
 * The focus requester map and the focused index come from the caller, so changes made here are
 * visible outside this class.
 */
class CategoryItem(
    private val items: List<GroupedMedia>,
    private val categoryFocusRequesters: MutableMap<Int, FocusRequester>,
    private val viewModel: MediaViewModel,
    private val onCategorySelected: (Int) -> Unit,
    private val onOverlayStateChange: (String) -> Unit,
    private val focusedCategoryIndex: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, or this lookup throws.
        val group = items[index]
        // Requesters are keyed by row index and created on first use, so a requester stays with a
        // position rather than with a group. Only the row whose index equals focusedCategoryIndex
        // is drawn as focused.
        CategoryListItem(
            title = overlayCategoryDisplayTitle(group.name, group.categoryId),
            isFocused = focusedCategoryIndex.intValue == index,
            viewModel = viewModel,
            itemModifier = Modifier
                .focusRequester(
                    categoryFocusRequesters.getOrPut(index) { FocusRequester() }
                )
                .onFocusChanged(
                    CategoryFocusHandler(
                        index = index,
                        focusedCategoryIndex = focusedCategoryIndex
                    )
                )
                .onKeyEvent(
                    CategoryKeyHandler(
                        index = index,
                        onOverlayStateChange = onOverlayStateChange,
                        viewModel = viewModel,
                        onCategorySelected = onCategorySelected
                    )
                ),
            categoryIcon = overlaySystemCategoryIcon(group.categoryId),
            onClick = CategoryClickAction(
                index = index,
                onOverlayStateChange = onOverlayStateChange,
                viewModel = viewModel,
                onCategorySelected = onCategorySelected
            )
        )
    }
}
