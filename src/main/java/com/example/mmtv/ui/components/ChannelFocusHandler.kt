/*
 * Focus callback for one channel row. When the row gains focus, it logs a diagnostic focus event
 * with the channel id and reports that channel to the callback.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.focus.FocusState

import com.example.mmtv.model.MediaSource
import com.example.mmtv.util.OverlayDiagnostics

internal class ChannelFocusHandler(
    private val item: MediaSource,
    private val onFocusedChannelChanged: (MediaSource) -> Unit,
) : (FocusState) -> Unit {

    override fun invoke(state: FocusState) {
        // Losing focus does nothing, so the callback sees only channels that have just gained
        // focus.
        if (state.isFocused) {
            OverlayDiagnostics.focusEvent("channel", item.id)
            onFocusedChannelChanged(item)
        }
    }
}
