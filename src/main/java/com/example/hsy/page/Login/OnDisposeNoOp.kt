/*
 * A DisposableEffectResult whose dispose does nothing, for effects needing no cleanup.
 */
package com.example.hsy.page.Login

import androidx.compose.runtime.DisposableEffectResult

class OnDisposeNoOp : DisposableEffectResult {
    override fun dispose() {
        // 什么都不做
    }
}
