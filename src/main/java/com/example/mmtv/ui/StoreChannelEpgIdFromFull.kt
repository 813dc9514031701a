/*
 * Records in the model's channel-to-EPG map that this channel id uses epgId.
 */
package com.example.mmtv.ui

internal class StoreChannelEpgIdFromFull(
    private val model: MediaViewModel,
    private val id: Int,
    private val epgId: String
) {
    fun run() = model.channelToEpgMap.set(id, epgId)
}
