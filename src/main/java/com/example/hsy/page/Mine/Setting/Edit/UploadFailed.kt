/*
 * Logs a failed upload under the EditScreen tag, and does nothing else.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log

internal fun uploadFailed() {
    Log.d("EditScreen", "Upload failed")
}
