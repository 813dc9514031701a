/*
 * Sets the focused VOD category key to this category's key when its component gains focus. The
 * focused key is left unchanged on focus loss.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class VodCategoryFocusListener(
    private val category: VodCategoryDefinition,
    private val focusedVodCategoryKeyState: MutableState<VodCategoryKey>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            focusedVodCategoryKeyState.value = category.key
        }
    }
}
