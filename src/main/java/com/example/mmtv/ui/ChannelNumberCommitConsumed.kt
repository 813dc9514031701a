/*
 * Calls commitChannelNumber at once with the same arguments, skipping the 1200 ms wait that
 * channelNumberCommit applies first.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import com.example.mmtv.model.MediaSource
import kotlinx.coroutines.Job

internal suspend fun channelNumberCommitConsumed(
    viewModel: MediaViewModel,
    onCategorySelected: (Int) -> Unit,
    onMediaSelected: (MediaSource) -> Unit,
    allChannelsLoadJob: MutableState<Job?>,
    channelNumberBuffer: MutableState<String>,
    channelNumberJob: MutableState<Job?>,
) {
    // Runs in the caller's coroutine, so this returns only after commitChannelNumber does; all six
    // arguments pass through unchanged.
    commitChannelNumber(
        viewModel = viewModel,
        onCategorySelected = onCategorySelected,
        onMediaSelected = onMediaSelected,
        allChannelsLoadJob = allChannelsLoadJob,
        channelNumberBuffer = channelNumberBuffer,
        channelNumberJob = channelNumberJob,
    )
}
