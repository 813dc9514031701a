/*
 * Consumes a Back key-down event on the home and login routes by setting the exit-dialog flag so
 * the caller can confirm first; any other key, key-up or route returns false and passes through.
 */
package com.example.mmtv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class MainActivityBackKeyHandler(
    private val currentRoute: String,
    private val showExitDialog: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        if (it.key == Key.Back && it.type == KeyEventType.KeyDown && currentRoute in setOf("home", "login")) {
            showExitDialog.value = true
            return true
        }
        return false
    }
}
