/*
 * Adapts the view model's metadata-source update into a plain function value, forwarding each
 * source unchanged.
 */
package com.example.mmtv

import com.example.mmtv.model.MetadataSource
import com.example.mmtv.ui.MediaViewModel

internal class MainActivityMetadataSourceUpdater(
    private val receiver: MediaViewModel,
) : (MetadataSource) -> Unit {
    override fun invoke(it: MetadataSource) {
        receiver.updateMetadataSource(it)
    }
}
