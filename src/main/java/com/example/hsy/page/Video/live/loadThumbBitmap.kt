/*
 * Calls loadBitmapFromUrl directly, so its nullable bitmap passes through unchanged.
 */
package com.example.hsy.page.Video.live

import android.graphics.Bitmap

/** 加载分享用的缩略图 */
internal fun loadThumbBitmap(thumbImageUrl:String): Bitmap? {
    return loadBitmapFromUrl(thumbImageUrl)
}
