/*
 * Turns D-pad, enter and back presses on the favorite timeline into selection moves, a channel
 * choice or dismissal. Each key-down goes to moveProgram for left/right or moveChannel for
 * up/down, with a step of -1 or 1. Those calls carry the mutable selection, focus-time and
 * horizontal-offset states, and only vertical moves also get the list state and coroutine scope.
 * Handled keys return true so the event is consumed, while key-ups and other keys return false and
 * stay available to other handlers.
 */
package com.example.mmtv.ui.components

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.Density
import com.example.mmtv.model.MediaSource
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the key-event lambda shape, so an instance can be passed directly wherever a
 * (KeyEvent) -> Boolean handler is expected.
 */
internal class FavoriteTimelineKeyHandler(
    private val onChannelSelected: (MediaSource) -> Unit,
    private val timelineRows: List<TimelineRowUi>,
    private val onDismiss: () -> Unit,
    private val selectedChannelIndex: MutableIntState,
    private val focusTimestamp: MutableLongState,
    private val selectedProgramIndex: MutableIntState,
    private val listState: LazyListState,
    private val coroutineScope: CoroutineScope,
    private val density: Density,
    private val windowStartTimestamp: Long,
    private val timelineViewportWidthPx: MutableIntState,
    private val horizontalOffsetPx: MutableIntState,
    private val timelineWidth: Float,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only ACTION_DOWN is acted on, so each press counts once. A held key still repeats,
        // because Android sends further ACTION_DOWN events, while the matching ACTION_UP returns
        // false.
        if (event.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left passes delta -1 and right passes 1, and the key is consumed whatever
                // moveProgram changes.
                moveProgram(
                    timelineRows = timelineRows,
                    selectedChannelIndex = selectedChannelIndex,
                    selectedProgramIndex = selectedProgramIndex,
                    focusTimestamp = focusTimestamp,
                    density = density,
                    windowStartTimestamp = windowStartTimestamp,
                    timelineViewportWidthPx = timelineViewportWidthPx,
                    horizontalOffsetPx = horizontalOffsetPx,
                    timelineWidth = timelineWidth,
                    delta = -1,
                )
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                moveProgram(
                    timelineRows = timelineRows,
                    selectedChannelIndex = selectedChannelIndex,
                    selectedProgramIndex = selectedProgramIndex,
                    focusTimestamp = focusTimestamp,
                    density = density,
                    windowStartTimestamp = windowStartTimestamp,
                    timelineViewportWidthPx = timelineViewportWidthPx,
                    horizontalOffsetPx = horizontalOffsetPx,
                    timelineWidth = timelineWidth,
                    delta = 1,
                )
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                // Up passes delta -1 and down passes 1. Only these vertical calls receive
                // listState and coroutineScope.
                moveChannel(
                    timelineRows = timelineRows,
                    selectedChannelIndex = selectedChannelIndex,
                    focusTimestamp = focusTimestamp,
                    selectedProgramIndex = selectedProgramIndex,
                    listState = listState,
                    coroutineScope = coroutineScope,
                    density = density,
                    windowStartTimestamp = windowStartTimestamp,
                    timelineViewportWidthPx = timelineViewportWidthPx,
                    horizontalOffsetPx = horizontalOffsetPx,
                    timelineWidth = timelineWidth,
                    delta = -1,
                )
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                moveChannel(
                    timelineRows = timelineRows,
                    selectedChannelIndex = selectedChannelIndex,
                    focusTimestamp = focusTimestamp,
                    selectedProgramIndex = selectedProgramIndex,
                    listState = listState,
                    coroutineScope = coroutineScope,
                    density = density,
                    windowStartTimestamp = windowStartTimestamp,
                    timelineViewportWidthPx = timelineViewportWidthPx,
                    horizontalOffsetPx = horizontalOffsetPx,
                    timelineWidth = timelineWidth,
                    delta = 1,
                )
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
            -> {
                // Picks the channel of the row at selectedChannelIndex. The index must lie within
                // timelineRows, so an empty list or a stale index throws
                // IndexOutOfBoundsException.
                onChannelSelected(timelineRows[selectedChannelIndex.intValue].source.channel)
                true
            }

            AndroidKeyEvent.KEYCODE_BACK -> {
                // Back is consumed here, so the dismissal callback alone decides what happens.
                onDismiss()
                true
            }

            else -> false
        }
    }
}
