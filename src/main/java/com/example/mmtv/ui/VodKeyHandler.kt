/*
 * Key handler for the VOD category list that acts only on key-down. Center or Enter makes the
 * focused category key the selected one and reports it to onVodCategorySelected. D-pad Down moves
 * into the item grid: a coroutine scrolls the grid to the top and then focuses the first item of
 * selectedVodItems.
 */
package com.example.mmtv.ui

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

import com.example.mmtv.model.MediaSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VodKeyHandler(
    private val onVodCategorySelected: (VodCategoryKey) -> Unit,
    private val selectedVodItems: List<MediaSource>,
    private val scope: CoroutineScope,
    private val focusedVodCategoryKeyState: MutableState<VodCategoryKey>,
    private val selectedVodCategoryKeyState: MutableState<VodCategoryKey>,
    private val gridState: LazyGridState,
    private val channelFocusRequesters: Map<Int, FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        var handled = false
        if (key.action == NativeKeyEvent.ACTION_DOWN) {
            when (key.keyCode) {
                NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                    // The focused key is kept current by VodCategoryFocusListener, so Enter
                    // selects whichever category holds focus at that moment.
                    selectedVodCategoryKeyState.value = focusedVodCategoryKeyState.value
                    onVodCategorySelected(focusedVodCategoryKeyState.value)
                    handled = true
                }

                NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Scroll to top first, then focus first item
                    val firstItemId = selectedVodItems.firstOrNull()?.id
                    if (firstItemId != null) {
                        // Launched in scope because scrollToItem suspends. The handler returns
                        // before the scroll and the focus change have happened.
                        scope.launch {
                            gridState.scrollToItem(0, 0)
                            // Wait for composition to apply
                            withFrameNanos { }
                            // If no requester is mapped for the first item's id, the safe call
                            // skips focusing.
                            channelFocusRequesters[firstItemId]?.safeFocus()
                        }
                    }
                    // Down is consumed even when there are no items, so it is not passed on to
                    // other handlers.
                    handled = true
                }
            }
        }
        return handled
    }
}
