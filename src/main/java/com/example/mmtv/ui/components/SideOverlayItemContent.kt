package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import com.example.mmtv.model.EpgListing
import com.example.mmtv.ui.MediaViewModel

/**
 * 侧边浮层节目单 itemsIndexed 的单项内容：首个节目在开始时间已到时标记为当前节目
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
