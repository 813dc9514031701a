package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

/** The loaded movies or series by id, so details can open with an item's full metadata. */
class VodMetadataIndex(val byId: Map<Int, MediaSource>) {
    companion object {
        fun build(items: List<MediaSource>): VodMetadataIndex = VodMetadataIndex(items.associateBy { it.id })
    }
}
