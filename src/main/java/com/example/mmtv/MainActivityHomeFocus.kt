/*
 * Requests focus for the top bar's home item only when the start destination is home and the view
 * model is in TV mode.
 */
package com.example.mmtv

import androidx.compose.ui.focus.FocusRequester

internal class MainActivityHomeFocus(
    private val startDest: String,
    private val activity: MainActivity,
    private val topBarHomeFocusRequester: FocusRequester,
) {
    operator fun invoke() {
        if (startDest == "home" && activity.sharedViewModel.isTvMode) {
            topBarHomeFocusRequester.requestFocus()
        }
    }
}
