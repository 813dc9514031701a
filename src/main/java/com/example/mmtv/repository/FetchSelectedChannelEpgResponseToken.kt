/*
 * Subclassing TypeToken keeps EpgResponse as a runtime type for Gson deserialization.
 */
package com.example.mmtv.repository

import com.example.mmtv.model.EpgResponse
import com.google.gson.reflect.TypeToken

class FetchSelectedChannelEpgResponseToken : TypeToken<EpgResponse>()
