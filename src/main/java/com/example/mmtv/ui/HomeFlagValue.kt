/*
 * Returns the given flag unchanged, as a suspending call.
 */
package com.example.mmtv.ui

private suspend fun homeFlagValue(value: Boolean): Boolean = value
