package com.example.mmtv.ui

import com.example.mmtv.database.MediaEntity
import com.example.mmtv.model.MediaSource

/** The resolved icon (local picon or channel logo) wins over the provider's own. */
fun MediaEntity.toMediaSource(): MediaSource = MediaSource(
    id = id,
    name = title,
    type = type,
    icon = resolvedIcon ?: icon,
    categoryId = categoryId ?: "",
    categoryName = categoryName,
    extension = extension,
    plot = plot,
    rating = rating,
    director = director,
    genre = genre,
    cast = cast,
    epgId = epgId,
    serverChannelNumber = serverChannelNumber,
    isFavorite = isFavorite,
    favoriteDate = favoriteDate,
    addedDate = addedDate,
    tvArchive = tvArchive?.let { it != 0 },
    tvArchiveDuration = tvArchiveDuration
)
