package com.example.mmtv.model

/** A labelled row of media: a provider category, or the app's own history and favourites rows. */
data class GroupedMedia(
    val name: String,
    val items: List<MediaSource>,
    val categoryId: String?
)
