/*
 * Turns a stored guide row back into an EpgListing, copying its five fields one to one.
 */
package com.example.mmtv.repository

import com.example.mmtv.database.EpgEntity
import com.example.mmtv.model.EpgListing

fun toEpgListing(entity: EpgEntity): EpgListing = EpgListing(
    title = entity.title,
    description = entity.description,
    startTimestamp = entity.startTimestamp,
    stopTimestamp = entity.stopTimestamp,
    icon = entity.icon
)
