/*
 * Draws one favorite-timeline row for each lazy-list index, with the shape of the item lambda that
 * itemsIndexed takes along with a Composer and a change bitmask. It casts the indexed item to
 * TimelineRowUi and passes it to FavoriteTimelineChannelRow, together with values read from the
 * shared selection, offset and time states. Because those states are read here, the item
 * recomposes whenever any of them changes.
 */
package com.example.mmtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class FavoriteTimelineChannelContent(
    private val items: List<Any?>,
    private val timelineWidth: Float,
    private val selectedChannelIndex: MutableIntState,
    private val selectedProgramIndex: MutableIntState,
    private val horizontalOffsetPx: MutableIntState,
    private val nowTimestamp: MutableLongState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var changed = changed
        // Bits 2 and 4 describe scope. When the caller left both clear, the composer is asked, and
        // 4 (changed) or 2 (unchanged) is recorded. Index gets the same treatment with 16 and 32.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(scope)) 4 else 2)
        }

        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }

        // The whole row is skipped only when bits 2, 16 and 128 are set and bit 1 is clear. For
        // example, 146 skips, but 148 does not, because scope was reported changed and bit 2 is
        // clear.
        if ((changed and 147) == 146) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }

        if (isTraceInProgress()) {
            traceEventStart(
                -1091073711,
                changed,
                -1,
                "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
            )
        }

        // Every item must be a TimelineRowUi, and anything else throws ClassCastException.
        val item = items[index] as TimelineRowUi
        composer.startReplaceGroup(-1237251028)
        sourceInformation(composer, "CP(1)*338@13898L436:FavoriteEpgTimeline.kt#pbo9kl")
        FavoriteTimelineChannelRow(
            rowIndex = index,
            row = item,
            selectedChannelIndex = selectedChannelIndex.intValue,
            selectedProgramIndex = selectedProgramIndex.intValue,
            timelineWidth = timelineWidth,
            horizontalOffsetPx = horizontalOffsetPx.intValue,
            nowTimestamp = nowTimestamp.longValue,
            composer = composer,
            changed = (changed and 0x7e) shr 3 and 0xe
        )

        composer.endReplaceGroup()

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
