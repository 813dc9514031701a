/*
 * The three kinds of catalogue item: live channels, movies and series.
 */
package com.example.mmtv.model

enum class MediaType { LIVE, MOVIE, SERIES }
