/*
 * Renders one row of the subtitle list for a text track group. It picks the group's first
 * supported track, labels it by language and shows whether it is the active subtitle. Clicking the
 * row makes that track the text override, records SUBTITLES as the state to return to and closes
 * the overlay. The composer is used directly: scope and index change flags decide whether the row
 * is skipped, and the click handler stays remembered until the player, group, track index or
 * overlay state holder changes. Focus requesters live in a shared map, so each row keeps the same
 * requester across recompositions.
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
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.example.mmtv.ui.components.SubtitleOptionItem

// Item content for the subtitle track list.
internal class PlayerScreenSubtitleItemContent(
    private val items: List<Tracks.Group>,
    private val exoPlayer: ExoPlayer,
    private val subtitleFocusRequesters: MutableMap<Int, FocusRequester>,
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
        val trackGroup = items.get(index)
        // The replace group brackets the row's content so the composer can swap it as a unit, and
        // it must be closed before the trace event ends.
        composer.startReplaceGroup(268289)
sourceInformation(composer, "CP(1)*1655@79778L354,1650@79322L844:PlayerScreen.kt#i7govj")
        // The item shows the first supported track of the group.
        val trackIndex = (0 until trackGroup.length).firstOrNull { trackGroup.isTrackSupported(it) } ?: -1
        // A group with no supported track stops composition with an exception, so callers must
        // pass only groups that have at least one supported track.
        if (trackIndex == -1) throw NoSuchElementException("Collection contains no element matching the predicate.")
        // Without a language, the label uses the 1-based row position: index 2 gives "Spår 3",
        // which the next line turns into "SPÅR 3".
        val trackName = trackGroup.getTrackFormat(trackIndex).language ?: "Spår ${index + 1}"
        val label = trackName.uppercase()
        // No item shows as selected while text tracks are off as a type, even if the group has a
        // selected track; choosing one turns text tracks on again.
        val isSelected =
            exoPlayer.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT) && trackGroup.isTrackSelected(trackIndex)
        // Requesters are stored under index + 1, so the row at index 0 uses key 1. The same
        // requester is returned on each recomposition.
        val requester =
            subtitleFocusRequesters.getOrPut(index + 1) { FocusRequester() }
        sourceInformationMarkerStart(composer, -415612358, "CC(remember):PlayerScreen.kt#9igjgp")
        // The track index is part of the check, so if the first supported track changes, the
        // handler is rebuilt to target the new one.
        val invalid = composer.changedInstance(exoPlayer) or composer.changedInstance(trackGroup) or
            composer.changed(trackIndex) or composer.changed(overlayStateDelegate)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            val newOnClick: () -> Unit = {
                exoPlayer.trackSelectionParameters =
                    exoPlayer.trackSelectionParameters
                        .buildUpon()
                        .setOverrideForType(
                            TrackSelectionOverride(
                                trackGroup.mediaTrackGroup,
                                trackIndex
                            )
                        )
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .build()
                setTrackModalReturnState(
                    trackModalReturnStateDelegate,
                    PlayerScreenTrackModalReturnState.SUBTITLES
                )
                setOverlayState(overlayStateDelegate, OverlayState.NONE)
            }
            remembered = newOnClick
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(composer)
        SubtitleOptionItem(label, isSelected, modifier = Modifier.focusRequester(requester), onClick = onClick, composer, 0b0, 0b0)
        // The group is closed here, after the item is emitted and before the trace event ends.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
