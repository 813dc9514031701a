/*
 * Stores the view model's resolved form of the chosen media as the selected media, then navigates
 * to details, so the selection is already set when the route changes.
 */
package com.example.mmtv

import androidx.navigation.NavHostController

import com.example.mmtv.model.MediaSource

internal class MainActivityDetailsNavigation(
    private val activity: MainActivity,
    private val media: MediaSource,
    private val navController: NavHostController,
) {
    suspend operator fun invoke() {
        activity.sharedViewModel.selectedMedia = activity.sharedViewModel.resolveMediaForDetails(media)
        navController.navigate("details")
    }
}
