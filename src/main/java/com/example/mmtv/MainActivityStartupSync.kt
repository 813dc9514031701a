/*
 * Restores a saved session at process start: with no login info it does nothing; otherwise it
 * points the view model at a repository built for the stored host, fetches data only if no grouped
 * live streams are loaded, and then schedules data sync.
 */
package com.example.mmtv

import android.content.Context

import com.example.mmtv.api.ApiClient
import com.example.mmtv.database.MediaDatabase
import com.example.mmtv.repository.MediaRepository

internal class MainActivityStartupSync(
    private val loginInfo: Triple<String, String, String>?,
    private val activity: MainActivity,
    private val database: MediaDatabase,
    private val context: Context,
) {
    operator fun invoke() {
        val (host, user, pass) = loginInfo ?: return

        activity.sharedViewModel.updateRepository(MediaRepository(ApiClient.getClient(host), database.mediaDao(), context))
        if (activity.sharedViewModel.uiState.liveStreamsGrouped.isEmpty()) {
            activity.sharedViewModel.fetchData(
                user,
                pass,
                false,
                startupReason = "process_startup",
            )
        }
        activity.scheduleDataSync(context)
    }
}
