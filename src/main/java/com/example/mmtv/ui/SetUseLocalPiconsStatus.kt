/*
 * Reports the local icon setting change and clears the background-updating flag.
 */
package com.example.mmtv.ui

internal fun MediaViewModel.setUseLocalPiconsStatus(enabled: Boolean) {
                            showStatusMessage(if (enabled) "Lokala ikoner aktiverade" else "Lokala ikoner avaktiverade")
                            updatingBackground = false
                }
