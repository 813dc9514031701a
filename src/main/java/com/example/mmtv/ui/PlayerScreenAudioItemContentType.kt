package com.example.mmtv.ui


// Content type lambda for the audio track list; every item has no content type.
internal class PlayerScreenAudioItemContentType(
    private val items: List<AudioTrackOption>,
) : (Int) -> Any? {
    /**
     * Always null, so all items share one content type; the lookup still checks the index.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
