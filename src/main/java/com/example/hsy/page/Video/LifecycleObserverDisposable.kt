/*
 * Wraps an owner and an observer as a Compose DisposableEffect result, so that disposing the
 * effect detaches that observer from the owner's lifecycle.
 */
package com.example.hsy.page.Video

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// 可丢弃的生命周期观察者包装类
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
