/*
 * Key handler that never consumes an event, so every key passes on unhandled.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.input.key.KeyEvent

internal object ActionButtonKeyHandler : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean = false
}
