/*
 * Handles key-down events on the home screen by stepping from the row in focusedHomeRowKey to its
 * neighbour in homeRowKeys. Each row key maps to a grid item index in homeRowAnchors and to a
 * focus requester. The handler logs both positions, then launches a coroutine in homeFocusScope
 * that scrolls the grid, waits a frame and requests focus. A new press cancels the previous job
 * held in verticalFocusJob.
 */
package com.example.mmtv.ui

import android.util.Log

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Moves focus to the previous or next home row on D-pad up / down.
internal class HomeRowKeyNavigator(
    private val homeRowKeys: List<String>,
    private val homeRowAnchors: Map<String, Int>,
    private val homeGridState: LazyGridState,
    private val homeFocusScope: CoroutineScope,
    private val focusedHomeRowKey: MutableState<String>,
    private val homeRowListStates: Map<String, LazyListState>,
    private val verticalFocusJob: MutableState<Job?>,
    private val homeRowFocusRequesters: Map<String, FocusRequester>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Only key-down is handled; key-up and other actions return false unconsumed.
        if (event.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        val keyCode = event.nativeKeyEvent.keyCode
        val direction = when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> -1
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> 1
            else -> 0
        }
        // Keys other than up and down return false so other handlers can take them.
        if (direction == 0) return false

        val source = focusedHomeRowKey.value
        // Any break returns false: an unknown source row, stepping past either end (index 0 with
        // UP asks for -1), or a target without an anchor.
        val currentIndex = homeRowKeys.indexOf(source).takeIf { it >= 0 } ?: return false
        val targetKey = homeRowKeys.getOrNull(currentIndex + direction) ?: return false
        val targetAnchor = homeRowAnchors[targetKey] ?: return false

        val eventName = if (direction > 0) "DOWN" else "UP"
        val targetRowState = homeRowListState(homeRowListStates, targetKey)
        Log.d(
            "MMTV_HOME_FOCUS",
            "event=$eventName source=$source" +
                " sourceIndex=$currentIndex" +
                " sourceGridFirst=${homeGridState.firstVisibleItemIndex}" +
                " sourceGridOffset=${homeGridState.firstVisibleItemScrollOffset}" +
                " target=$targetKey" +
                " targetIndex=$targetAnchor" +
                " targetRowFirst=${targetRowState.firstVisibleItemIndex}" +
                " targetRowOffset=${targetRowState.firstVisibleItemScrollOffset}",
        )

        // Cancelling first stops an earlier scroll-and-focus from moving focus after this press.
        verticalFocusJob.value?.cancel()
        verticalFocusJob.value = homeFocusScope.launch {
            // A row off screen is not composed, so its requester is attached only after scrolling to it.
            if (homeGridState.layoutInfo.visibleItemsInfo.none { it.index == targetAnchor }) {
                homeGridState.scrollToItem(targetAnchor)
                withFrameNanos { }
            }
            // runCatching absorbs a focus request that fails, such as one on a requester that is
            // still unattached.
            homeRowFocusRequesters[targetKey]?.run { runCatching { requestFocus() } }
        }
        // The event counts as consumed here, even though focus moves later when the job runs.
        return true
    }

    companion object {
        /**
         * Builds a log line of grid scroll position, the target item's offset and size (null when
         * not visible), and the viewport bounds.
         */
        private fun gridDebugState(gridState: LazyGridState, targetIndex: Int): String {
            val layoutInfo = gridState.layoutInfo
            val targetItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
            return "gridFirst=${gridState.firstVisibleItemIndex}" +
                " gridOffset=${gridState.firstVisibleItemScrollOffset}" +
                " targetOffset=${targetItem?.offset}" +
                " targetSize=${targetItem?.size}" +
                " viewportStart=${layoutInfo.viewportStartOffset}" +
                " viewportEnd=${layoutInfo.viewportEndOffset}"
        }
    }
}
