/*
 * Clears showSeekFeedback after 2.5 seconds, half the delay seekFeedbackHide uses.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun seekFeedbackHideShort(
    showSeekFeedback: MutableState<Boolean>,
) {
    delay(2500)
    showSeekFeedback.value = false
}
