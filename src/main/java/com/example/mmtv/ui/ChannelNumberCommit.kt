/*
 * Waits 1.2 seconds, then passes all its arguments unchanged to commitChannelNumber.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import com.example.mmtv.model.MediaSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun channelNumberCommit(
    viewModel: MediaViewModel,
    onCategorySelected: (Int) -> Unit,
    onMediaSelected: (MediaSource) -> Unit,
    allChannelsLoadJob: MutableState<Job?>,
    channelNumberBuffer: MutableState<String>,
    channelNumberJob: MutableState<Job?>,
) {
    // If the coroutine is cancelled during this 1200 ms delay, commitChannelNumber never runs and
    // the buffer is left for the caller.
    delay(1200)
    commitChannelNumber(
        viewModel = viewModel,
        onCategorySelected = onCategorySelected,
        onMediaSelected = onMediaSelected,
        allChannelsLoadJob = allChannelsLoadJob,
        channelNumberBuffer = channelNumberBuffer,
        channelNumberJob = channelNumberJob,
    )
}
