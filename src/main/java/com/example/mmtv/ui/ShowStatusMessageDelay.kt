/*
 * After the delay, clears the status only if it still shows this message.
 */
package com.example.mmtv.ui

import kotlinx.coroutines.delay

internal suspend fun MediaViewModel.showStatusMessageDelay(durationMs: Long, message: String) {
    delay(durationMs)
    if (updateStatus == message) {
        updateStatus = null
    }
}
