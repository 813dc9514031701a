/*
 * Waits 650 ms, then toggles favorite if a callback exists and clears the press job; cancelling
 * during the wait skips both.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun historyCardFavoriteDelay(
    onToggleFavorite: (() -> Unit)?,
    pressJob: MutableState<Job?>,
) {
    delay(650)
    onToggleFavorite?.invoke()
    pressJob.value = null
}
