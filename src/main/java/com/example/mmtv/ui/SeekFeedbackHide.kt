/*
 * Clears showSeekFeedback after a five-second delay unless the coroutine is cancelled.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun seekFeedbackHide(
    showSeekFeedback: MutableState<Boolean>,
) {
    delay(5000)
    showSeekFeedback.value = false
}
