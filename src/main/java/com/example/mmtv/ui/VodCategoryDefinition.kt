/*
 * Holds a VOD category's key, its title and the ids of its media.
 */
package com.example.mmtv.ui

data class VodCategoryDefinition(
  val key: VodCategoryKey,
  val title: String,
  val mediaIds: List<Int>,
)
