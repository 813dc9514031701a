/*
 * Moves focus to the play control once in TV mode. The shared flag records the request, so later
 * calls do nothing until the flag is reset.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class PlayFocusRequestEffect(
    private val viewModel: MediaViewModel,
    private val playFocusRequester: FocusRequester,
    private val initialPlayFocusRequested: MutableState<Boolean>,
) {
    operator fun invoke() {
        if (viewModel.isTvMode && !initialPlayFocusRequested.value) {
            playFocusRequester.requestFocus()
            initialPlayFocusRequested.value = true
        }
    }
}
