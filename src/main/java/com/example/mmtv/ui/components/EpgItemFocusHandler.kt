/*
 * Focus callback that copies each focus change of a guide entry into shared mutable state, which
 * is true while the entry is focused.
 */
package com.example.mmtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class EpgItemFocusHandler(
    private val isItemFocused: MutableState<Boolean>,
) : (FocusState) -> Unit {

    override fun invoke(state: FocusState) {
        isItemFocused.value = state.isFocused
    }
}
