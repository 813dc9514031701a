/*
 * Waits 60 ms, then requests focus on the timeline through safeFocus.
 */
package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun timelineFocusDelay(
    timelineFocusRequester: FocusRequester,
) {
    delay(60)
    safeFocus(timelineFocusRequester)
}
