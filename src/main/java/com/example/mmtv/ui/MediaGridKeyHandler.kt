/*
 * Handles D-pad up and down presses for one item of a media grid, moving focus vertically. Key-up
 * events and other keys return false so they pass on to other handlers. Up from the first row
 * scrolls the category list to the selected category and focuses it. Otherwise it computes a
 * target one row away, scrolls the grid there, and requests focus once that item is laid out.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.example.mmtv.model.MediaSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class MediaGridKeyHandler(
    private val itemIndex: Int,
    private val vodGridColumnCount: Int,
    private val scope: CoroutineScope,
    private val selectedVodItems: List<MediaSource>,
    private val vodCategories: List<VodCategoryDefinition>,
    private val vodCategoryListState: LazyListState,
    private val vodCategoryFocusRequesters: Map<VodCategoryKey, FocusRequester>,
    private val selectedVodCategoryKey: MutableState<VodCategoryKey>,
    private val gridState: LazyGridState,
    private val channelFocusRequesters: Map<Int, FocusRequester>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only key-down is handled, so one press moves focus once.
        if (native.action != android.view.KeyEvent.ACTION_DOWN) return false
        val key = native.keyCode
        if (key != android.view.KeyEvent.KEYCODE_DPAD_UP && key != android.view.KeyEvent.KEYCODE_DPAD_DOWN) return false

        val goingUp = native.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
        // Moving up from the top row hands focus back to the selected category.
        return if (goingUp && itemIndex < vodGridColumnCount) {
            scope.launch {
                // A selected key missing from the list gives -1, which is coerced to 0 so the
                // scroll index stays valid.
                val categoryIndex = vodCategories
                    .indexOfFirst { it.key == selectedVodCategoryKey.value }
                    .coerceAtLeast(0)
                vodCategoryListState.scrollToItem(categoryIndex)
                // Waits one frame after scrolling before focus is requested on the category.
                withFrameNanos { }
                vodCategoryFocusRequesters[selectedVodCategoryKey.value]?.safeFocus()
            }
            true
        } else {
            // Down: same column in the next row, clamped to the last item.
            val targetIndex = when {
                goingUp ->
                    itemIndex - vodGridColumnCount

                // With 4 columns and itemIndex 6, the row starts at 4 and the next row at 8; if 8
                // is below the size, the target is 8 + 2 = 10, clamped to lastIndex when the last
                // row is short.
                itemIndex / vodGridColumnCount * vodGridColumnCount + vodGridColumnCount < selectedVodItems.size ->
                    (
                        itemIndex / vodGridColumnCount * vodGridColumnCount +
                            vodGridColumnCount + itemIndex % vodGridColumnCount
                        ).coerceAtMost(selectedVodItems.lastIndex)

                else ->
                    itemIndex
            }
            // An unchanged target, such as Down on the last row, skips scrolling but still
            // consumes the event.
            if (targetIndex != itemIndex && targetIndex >= 0) {
                // The id is read before launching because focus requesters are keyed by item id,
                // not index.
                val targetId = selectedVodItems[targetIndex].id
                scope.launch {
                    gridState.scrollToItem(targetIndex)
                    // Suspends until the target index is among the visible grid items.
                    snapshotFlow {
                        gridState.layoutInfo.visibleItemsInfo.any { it.index == targetIndex }
                    }.first { it }
                    withFrameNanos { }
                    channelFocusRequesters[targetId]?.safeFocus()
                }
            }
            true
        }
    }
}
