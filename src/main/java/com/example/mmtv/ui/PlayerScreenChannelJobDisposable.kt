/*
 * Cancels the pending channel number job, if there is one, when the effect is disposed, so it
 * cannot run after the screen has gone.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class PlayerScreenChannelJobDisposable(
    private val channelNumberJobDelegate: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        channelNumberJob(channelNumberJobDelegate)?.cancel()
    }
}
