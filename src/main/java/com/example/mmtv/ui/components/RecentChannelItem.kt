/*
 * Builds one button in the recent channels row from its index. It looks up the channel and passes
 * the shared card width, focus and blur actions to RecentChannelButton. Key-up handling goes to a
 * RecentRowKeyHandler built per item, and clicks go to a RecentChannelClickAction that carries the
 * channel.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.example.mmtv.model.MediaSource
import com.example.mmtv.ui.MediaViewModel

/**
 * The focus requesters and show flags belong to the caller. This class only passes them on, except
 * for adding missing entries to the requester map.
 */
class RecentChannelItem(
    private val items: List<MediaSource>,
    private val viewModel: MediaViewModel,
    private val historyCardWidth: Float,
    private val recentChannelsFocusRequesters: MutableMap<Int, FocusRequester>,
    private val onFocusAction: () -> Unit,
    private val onBlurAction: () -> Unit,
    private val showAudioTracks: Boolean,
    private val audioFocusRequester: FocusRequester,
    private val showSubtitles: Boolean,
    private val subtitleFocusRequester: FocusRequester,
    private val favoriteButtonFocusRequester: FocusRequester,
    private val onRecentChannelClick: (MediaSource) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, or this lookup throws.
        val source = items[index]

        // Requesters are keyed by the channel's id, not its row index, so a channel keeps the same
        // requester if the list reorders. The key handler gets the row index and item scope, plus
        // the audio, subtitle and favorite requesters with their show flags.
        RecentChannelButton(
            source = source,
            viewModel = viewModel,
            historyCardWidth = historyCardWidth,
            focusRequester = recentChannelsFocusRequesters.getOrPut(source.id) { FocusRequester() },
            onFocusAction = onFocusAction,
            onBlurAction = onBlurAction,
            onKeyUpAction = RecentRowKeyHandler(
                index = index,
                thisItem = scope,
                showAudioTracks = showAudioTracks,
                audioFocusRequester = audioFocusRequester,
                showSubtitles = showSubtitles,
                subtitleFocusRequester = subtitleFocusRequester,
                favoriteButtonFocusRequester = favoriteButtonFocusRequester
            ),
            onClick = RecentChannelClickAction(
                onRecentChannelClick = onRecentChannelClick,
                historyItem = source
            )
        )
    }
}
