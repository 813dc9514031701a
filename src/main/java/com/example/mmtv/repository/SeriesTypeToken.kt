/*
 * Gson TypeToken that keeps the generic List<Series> type for deserialization.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.Series
import com.google.gson.reflect.TypeToken

internal class SeriesTypeToken : TypeToken<List<Series>>()
