/*
 * Unregisters the held SocialLoginReceiver from its context when the Compose effect owning this
 * result is disposed.
 */
package com.example.hsy.page.Login

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class OnDisposeUnregister(
    private val context: Context,
    private val receiver: SocialLoginReceiver
) : DisposableEffectResult {
    override fun dispose() {
        // The receiver must already be registered on this same context, or Android throws here.
        context.unregisterReceiver(receiver)
    }
}
