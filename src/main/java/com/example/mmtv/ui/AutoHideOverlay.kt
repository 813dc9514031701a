/*
 * Waits five seconds, then closes the overlay, but only if it is still showing quick info at that
 * moment.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun autoHideOverlay(overlayStateDelegate: MutableState<OverlayState>) {
    delay(5_000)
    if (overlayState(overlayStateDelegate) == OverlayState.QUICK_INFO) {
        setOverlayState(overlayStateDelegate, OverlayState.NONE)
    }
}
