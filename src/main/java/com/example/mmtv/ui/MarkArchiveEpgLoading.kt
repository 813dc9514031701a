package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal suspend fun MediaViewModel.markArchiveEpgLoading(media: MediaSource) {
    // Stores true for this media id, overwriting any earlier value.
    archiveEpgLoading[media.id] = true
}
