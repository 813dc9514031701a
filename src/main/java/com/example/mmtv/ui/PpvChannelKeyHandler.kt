/*
 * Moves focus from the category row at position index to the first channel of that group when
 * D-pad Right is pressed. The target requester is looked up by that channel's id.
 */
package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

import com.example.mmtv.model.GroupedMedia

class PpvChannelKeyHandler(
    private val groupedList: List<GroupedMedia>,
    private val index: Int,
    private val channelFocusRequesters: Map<Int, FocusRequester>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    // If index is out of range, getOrNull gives null and the press returns false.
                    val currentGroup = groupedList.getOrNull(index)
                    val firstChannel = currentGroup?.items?.firstOrNull()
                    // An empty group returns false. A group whose first channel has no stored
                    // requester still returns true.
                    firstChannel?.id?.let { id ->
                        channelFocusRequesters[id]?.requestFocus()
                        true
                    } ?: false
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
