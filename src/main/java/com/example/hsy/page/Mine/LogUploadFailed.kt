/*
 * Emits one fixed debug message under the MineScreen tag reporting a failed upload.
 */
package com.example.hsy.page.Mine

import android.util.Log

fun logUploadFailed() {
    Log.d("MineScreen", "Upload failed")
}
