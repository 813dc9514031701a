package com.example.mmtv.ui


// Item key lambda for the audio track list.
internal class PlayerScreenAudioItemKey(
    private val key: (index: Int, item: AudioTrackOption) -> Any,
    private val items: List<AudioTrackOption>,
) : (Int) -> Any {
    /**
     * Maps a list index to the caller's key for that audio option.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
