/*
 * When a live channel gains focus, records its id as both focused and presented, and marks the
 * live row as the focused home row.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState

internal class LiveChannelFocusHandler(
    private val focusedLiveId: MutableState<Int>,
    private val presentedLiveId: MutableState<Int>,
    private val focusedHomeRowKey: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(liveId: Int) {
        focusedLiveId.value = liveId
        presentedLiveId.value = liveId
        focusedHomeRowKey.value = "live"
    }
}
