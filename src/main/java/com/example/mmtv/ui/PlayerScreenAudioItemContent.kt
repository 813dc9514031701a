/*
 * Renders one row of the audio track list. For the option at the given index it builds a label,
 * checks whether that track is selected and gives the row a focus requester. Clicking the row
 * switches the player's audio track, records AUDIO as the state to return to and closes the
 * overlay. The composer is used directly: change flags for the scope and index decide whether the
 * row is skipped. The click handler stays cached in a remembered slot until the player, the option
 * or the overlay state holder changes.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.media3.exoplayer.ExoPlayer
import com.example.mmtv.ui.components.SubtitleOptionItem

// Item content for the audio track list.
internal class PlayerScreenAudioItemContent(
    private val items: List<AudioTrackOption>,
    private val audioTrackFocusRequesters: MutableMap<Int, FocusRequester>,
    private val exoPlayer: ExoPlayer,
    private val overlayStateDelegate: MutableState<OverlayState>,
    private val trackModalReturnStateDelegate: MutableState<PlayerScreenTrackModalReturnState?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        // The scope is compared only when the caller passed no change information for it, and the
        // result is folded into dirty for the skip check below.
        if (changed and 0b0110 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b100000 else 0b010000
        }
        // When the flags show no change and the composer allows skipping, the row's earlier output
        // is kept and nothing below runs.
        if (dirty and 0b010010011 == 0b010010010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
        }
        // This throws if the index is past the end of items, so the lazy list's item count must
        // come from this same list.
        val option = items.get(index)
        // The replace group brackets the row's content so the composer can swap it as a unit, and
        // it must be closed before the trace event ends.
        composer.startReplaceGroup(-1971525151)
sourceInformation(composer, "C*1707@82730L607,1701@82301L1066:PlayerScreen.kt#i7govj")
        val label = option.displayName(index)
        val selected =
            option.group.isTrackSelected(option.trackIndex)
        // Requesters are stored under index + 1, so the row at index 0 uses key 1. The same
        // requester is returned on each recomposition, which keeps focus targets stable.
        val requester =
            audioTrackFocusRequesters.getOrPut(index + 1) { FocusRequester() }
        sourceInformationMarkerStart(composer, -479226313, "CC(remember):PlayerScreen.kt#9igjgp")
        // The three checks are combined with a non-short-circuit or, so each is evaluated and
        // recorded by the composer on every pass.
        val invalid = composer.changedInstance(exoPlayer) or composer.changedInstance(option) or
            composer.changed(overlayStateDelegate)
        var remembered = composer.rememberedValue()
        // Composer.Empty means nothing is remembered yet, as on first composition, so the handler
        // is built then and again only when something above changed.
        if (invalid || remembered === Composer.Empty) {
            val newOnClick: () -> Unit = {
                setAudioTrack(exoPlayer, option)
                setTrackModalReturnState(
                    trackModalReturnStateDelegate,
                    PlayerScreenTrackModalReturnState.AUDIO
                )
                setOverlayState(overlayStateDelegate, OverlayState.NONE)
            }
            remembered = newOnClick
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(composer)
        SubtitleOptionItem(label, selected, modifier = Modifier.focusRequester(requester), onClick = onClick, composer, 0b0, 0b0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
