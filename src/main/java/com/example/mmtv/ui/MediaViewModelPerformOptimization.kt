/*
 * Shows a status message that database optimization finished, then clears the background-updating
 * flag.
 */
package com.example.mmtv.ui

internal suspend fun MediaViewModel.onOptimizationFinished() {
    showStatusMessage("Databasen har optimerats")
    updatingBackground = false
}
