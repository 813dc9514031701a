package com.example.mmtv.ui

/** Focus targets within the Quick Info overlay. */
private enum class QuickInfoFocusTarget { TV_TABLE, SUBTITLES, AUDIO_TRACKS }
