/*
 * Handles D-pad left and right on a category row: on key down, left calls onCategoryRequest and
 * right moves focus to the favourite button.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal class CategoryRowKeyHandler(
    private val onCategoryRequest: () -> Unit,
    private val thisItem: LazyItemScope,
    private val favoriteButtonFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    private fun handle(it: NativeKeyEvent): Boolean {
        return when (it.keyCode) {
            // Both directions return true on down and up alike, so default focus search never sees
            // them. Acting only on ACTION_DOWN keeps one press from firing the action twice.
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    onCategoryRequest()
                }
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (it.action == NativeKeyEvent.ACTION_DOWN) {
                    runCatching {
                        favoriteButtonFocusRequester.requestFocus()
                    }
                }
                true
            }
            else -> false
        }
    }

    override fun invoke(it: KeyEvent): Boolean {
        return handle(it.nativeKeyEvent)
    }
}
