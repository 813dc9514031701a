/*
 * Click callback for one category row: it records the selection, then switches the overlay to the
 * channel list.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.ui.MediaViewModel

internal class CategoryClickAction(
    private val index: Int,
    private val onOverlayStateChange: (String) -> Unit,
    private val viewModel: MediaViewModel,
    private val onCategorySelected: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        measuredCategorySelected(viewModel, onCategorySelected, index)
        // This runs after the selection is recorded, so the channel list opens with the chosen
        // category already set.
        onOverlayStateChange("CHANNELS")
    }
}
