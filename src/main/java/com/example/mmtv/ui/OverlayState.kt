package com.example.mmtv.ui

enum class OverlayState {
    /**
     * No overlay is open.
     */
    NONE,
    CHANNELS,       // Channel list panel
    CATEGORIES,     // Category list
    SUBTITLES,
    AUDIO_TRACKS,
    QUICK_INFO,     // Brief info bar
    EPG_INFO,       // Info bar showing EPG
    FULL_EPG,       // The full EPG guide overlay
    FAVORITE_TIMELINE
}
