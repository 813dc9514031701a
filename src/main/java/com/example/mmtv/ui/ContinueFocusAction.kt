/*
 * Marks the continue row as the focused home row by writing its key into shared state.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.MutableState

internal class ContinueFocusAction(
    val focusedHomeRowKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        focusedHomeRowKey.value = "continue"
    }
}
