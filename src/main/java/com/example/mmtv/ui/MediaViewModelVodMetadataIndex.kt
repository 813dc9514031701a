/*
 * Hands building the VodMetadataIndex for this media list to VodMetadataIndex.build.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.MediaSource

internal fun buildVodMetadataIndex(distinctMedia: List<MediaSource>): VodMetadataIndex {
    return VodMetadataIndex.build(distinctMedia)
}
