/*
 * Key callback that returns false, so it consumes no key event.
 */
package com.example.mmtv.ui.components

import androidx.compose.ui.input.key.KeyEvent

internal object RecentChannelButtonKeyHandler : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean = false
}
