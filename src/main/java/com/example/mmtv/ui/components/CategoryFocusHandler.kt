/*
 * Focus callback for one category row that writes the row's index into the shared state
 * CategoryItem compares to draw the highlight.
 */
package com.example.mmtv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState

import com.example.mmtv.util.OverlayDiagnostics

internal class CategoryFocusHandler(
    private val index: Int,
    private val focusedCategoryIndex: MutableIntState
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Losing focus changes nothing, so the state keeps the last focused row's index.
        if (!focusState.isFocused) {
            return
        }

        OverlayDiagnostics.focusEvent("category", index)
        focusedCategoryIndex.intValue = index
    }
}
