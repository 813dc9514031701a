/*
 * Starts live playback at launch: the view model picks a selection from the UI state's history,
 * and if this request is still the newest one, the live category index resets to 0, the start
 * state is recorded, and the initial channel plays with the full channel list.
 */
package com.example.mmtv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.example.mmtv.api.SessionManager

internal class MainActivityInitialLiveStart(
    private val activity: MainActivity,
    private val entryToken: Int,
    private val navController: NavHostController,
    private val sessionManager: SessionManager,
    private val initialLiveStartToken: MutableIntState,
    private val initialLiveStartState: MutableState<InitialLiveStartState?>,
) {
    suspend operator fun invoke() {
        // A null selection means there is nothing to start, so the method returns before the token
        // check or any state change.
        val selection = activity.sharedViewModel.resolveInitialLivePlayback(activity.sharedViewModel.uiState.history) ?: return
        // A newer start request has replaced this one
        if (entryToken != initialLiveStartToken.intValue) return

        activity.sharedViewModel.setLastLiveCategoryIndex(0)
        initialLiveStartState.value = InitialLiveStartState(
            selection.allChannels,
            selection.fallbackChannel,
            selection.initialChannel.id,
            1,
        )
        activity.playMedia(
            navController,
            selection.initialChannel,
            sessionManager,
            activity.sharedViewModel,
            selection.allChannels,
        )
    }
}
