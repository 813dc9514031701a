/*
 * Selecting a category sets both the selected and focused keys to its key before calling
 * onVodCategorySelected. As a result, any state read inside the callback already reflects the
 * choice.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState

internal class VodCategorySelectAction(
    private val category: VodCategoryDefinition,
    private val onVodCategorySelected: (VodCategoryKey) -> Unit,
    private val selectedVodCategoryKeyState: MutableState<VodCategoryKey>,
    private val focusedVodCategoryKeyState: MutableState<VodCategoryKey>
) : () -> Unit {
    override fun invoke() {
        selectedVodCategoryKeyState.value = category.key
        focusedVodCategoryKeyState.value = category.key
        onVodCategorySelected(category.key)
    }
}
