/*
 * Hides the favorite feedback three seconds after the call, unless cancelled first.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun favoriteFeedbackHide(
    showFavoriteFeedback: MutableState<Boolean>,
) {
    delay(3000)
    showFavoriteFeedback.value = false
}
