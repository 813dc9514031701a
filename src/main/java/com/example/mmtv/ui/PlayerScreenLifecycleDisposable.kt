/*
 * Unregisters the lifecycle observer from the owner's lifecycle when the effect is disposed, so
 * the observer stops getting events after the screen leaves composition.
 */
package com.example.mmtv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PlayerScreenLifecycleDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
