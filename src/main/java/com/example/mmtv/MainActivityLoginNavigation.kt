/*
 * Logs in with the cleaned host, user and password and, only on success, navigates home, schedules
 * data sync, and starts a login fetch with the same credentials.
 */
package com.example.mmtv

import android.content.Context

import androidx.navigation.NavHostController

internal class MainActivityLoginNavigation(
    private val activity: MainActivity,
    private val cleanHost: String,
    private val cleanUser: String,
    private val cleanPass: String,
    private val navController: NavHostController,
    private val context: Context,
) {
    suspend operator fun invoke() {
        if (!activity.sharedViewModel.login(cleanHost, cleanUser, cleanPass)) return
        navController.navigate("home") {
            // Removing login itself from the back stack means Back from home cannot return to the
            // login screen.
            popUpTo("login") {
                inclusive = true
            }
        }
        activity.scheduleDataSync(context)
        activity.sharedViewModel.fetchData(
            cleanUser,
            cleanPass,
            isLoginFetch = true,
            startupReason = "login",
        )
    }
}
