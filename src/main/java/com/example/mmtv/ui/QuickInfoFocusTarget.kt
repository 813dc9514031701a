package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester

/** Focus targets within the Quick Info overlay. */
private enum class QuickInfoFocusTarget { TV_TABLE, SUBTITLES, AUDIO_TRACKS }

/** The quick-info button that takes focus when quick info opens: the one of the track list used last, if any. */
internal fun quickInfoFocusRequester(
    returnState: PlayerScreenTrackModalReturnState?,
    audioFocusRequester: FocusRequester,
    subtitleFocusRequester: FocusRequester,
): FocusRequester? {
    val target = when (returnState) {
        PlayerScreenTrackModalReturnState.AUDIO -> QuickInfoFocusTarget.AUDIO_TRACKS
        PlayerScreenTrackModalReturnState.SUBTITLES -> QuickInfoFocusTarget.SUBTITLES
        null -> return null
    }
    return when (target) {
        QuickInfoFocusTarget.AUDIO_TRACKS -> audioFocusRequester
        QuickInfoFocusTarget.SUBTITLES -> subtitleFocusRequester
        QuickInfoFocusTarget.TV_TABLE -> null
    }
}
