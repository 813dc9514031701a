/*
 * Key handler for the entry at position index in a category list. In non-live mode, Center or
 * Enter makes this entry the selected category. D-pad Right moves focus to the first item of the
 * selected category. Other keys and key-up events return false.
 */
package com.example.mmtv.ui

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

import com.example.mmtv.model.GroupedMedia

internal class ChannelKeyHandler(
    private val isLive: Boolean,
    private val index: Int,
    private val displayGroupedList: List<GroupedMedia>,
    private val channelFocusRequesters: Map<Int, FocusRequester>,
    private val selectedCategoryIndexState: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        var handled = false
        if (!isLive && (key.keyCode == NativeKeyEvent.KEYCODE_DPAD_CENTER || key.keyCode == NativeKeyEvent.KEYCODE_ENTER) && key.action == NativeKeyEvent.ACTION_DOWN) {
            selectedCategoryIndexState.intValue = index
            handled = true
        } else if (key.keyCode == NativeKeyEvent.KEYCODE_DPAD_RIGHT && key.action == NativeKeyEvent.ACTION_DOWN) {
            // Uses the selected index, not this entry's own index. For example, pressing Right on
            // entry 3 while entry 1 is selected focuses the first item of group 1.
            val firstItemId = displayGroupedList
                .getOrNull(selectedCategoryIndexState.intValue)
                ?.items
                ?.firstOrNull()
                ?.id
            // An out-of-range index or an empty group leaves the event unhandled.
            if (firstItemId != null) {
                channelFocusRequesters[firstItemId]?.safeFocus()
                handled = true
            }
        }
        return handled
    }
}
