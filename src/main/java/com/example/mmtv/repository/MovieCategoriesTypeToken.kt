/*
 * Gson TypeToken that keeps the generic List<Category> type for deserialization.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.Category
import com.google.gson.reflect.TypeToken

internal class MovieCategoriesTypeToken : TypeToken<List<Category>>()
