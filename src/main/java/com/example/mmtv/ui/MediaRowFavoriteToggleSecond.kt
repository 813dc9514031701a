/*
 * A callback that toggles the captured item's favorite state through the view model each time it
 * is invoked.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal class MediaRowFavoriteToggleSecond(
    val viewModel: MediaViewModel,
    val item: MediaSource,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(item)
    }
}
