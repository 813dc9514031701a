/*
 * Runs a first-time sync: the library first, then the EPG with old data cleared, reporting
 * progress between steps.
 */
package com.example.mmtv.repository

internal suspend fun MediaRepository.performInitialProvisioning(onProgress: (String) -> Unit, user: String, pass: String) {
    onProgress("Synkar Live...")
    syncLibrary(user, pass)
    onProgress("Synkar EPG...")
    fetchAndStoreEpg(user, pass, clearFirst = true)
    onProgress("Synk klar!")
}
