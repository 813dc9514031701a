/*
 * Private suspend function that returns its Boolean argument unchanged, with no suspension point.
 */
package com.example.mmtv.ui

private suspend fun settingsScreenBooleanPassThrough(value: Boolean): Boolean = value
