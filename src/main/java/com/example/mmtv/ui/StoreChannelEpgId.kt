/*
 * Records in the model's channel-to-EPG map that this channel id uses finalEpgId.
 */
package com.example.mmtv.ui

internal class StoreChannelEpgId(
    private val model: MediaViewModel,
    private val id: Int,
    private val finalEpgId: String
) {
    fun run() = model.channelToEpgMap.set(id, finalEpgId)
}
