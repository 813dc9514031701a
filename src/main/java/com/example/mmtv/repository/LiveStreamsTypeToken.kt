/*
 * Gson TypeToken that keeps the generic List<LiveStream> type for deserialization.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.LiveStream
import com.google.gson.reflect.TypeToken

internal class LiveStreamsTypeToken : TypeToken<List<LiveStream>>()
