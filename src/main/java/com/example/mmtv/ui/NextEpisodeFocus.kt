package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun nextEpisodeFocus(
    nextEpisodeButtonFocusRequester: FocusRequester,
    showNextEpisodeButton: MutableState<Boolean>,
    overlayState: MutableState<OverlayState>,
) {
    // Checked before waiting, so a hidden button never starts the 2500 ms delay; rechecked
    // afterwards because state may change.
    if (!showNextEpisodeButton.value) return
    delay(2500)
    // Only take focus if the button is still shown and no overlay but quick info (which the player
    // opens with) opened meanwhile
    val noOverlay = overlayState.value == OverlayState.NONE || overlayState.value == OverlayState.QUICK_INFO
    if (showNextEpisodeButton.value && noOverlay) {
        safeFocus(nextEpisodeButtonFocusRequester)
    }
}
