/*
 * Gson TypeToken that keeps the generic List<Movie> type for deserialization.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.Movie
import com.google.gson.reflect.TypeToken

internal class MoviesTypeToken : TypeToken<List<Movie>>()
