package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import com.example.mmtv.model.EpgListing
import com.example.mmtv.ui.MediaViewModel

/**
 * One item of the side overlay's programme list: the first programme is marked current once its
 * start time has come.
 */
@Composable
fun LazyItemScope.SideOverlayItemContent(
    items: List<EpgListing>,
    viewModel: MediaViewModel,
    nowDelegate: MutableLongState,
    index: Int
) {
    // index must lie within items, or this throws.
    val listing = items[index]
    val isFirst = index == 0
    // Only the first listing can be current; a null start time counts as 0, so it always
    // qualifies.
    val isCurrent = isFirst && (listing.startTimestamp ?: 0L) <= nowDelegate.longValue
    MiniProgramGuideItem(listing, isCurrent, viewModel.currentThemeColor)
}
