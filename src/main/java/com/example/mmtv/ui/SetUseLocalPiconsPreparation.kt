/*
 * Delegates to the repository to prepare local picons after a live replacement.
 */
package com.example.mmtv.ui

internal suspend fun MediaViewModel.setUseLocalPiconsPreparation() = _repository
        .prepareLocalPiconsAfterLiveReplacement()
