/*
 * Invoking it returns loadBitmapFromUrlForAlbum's result for the stored URL, which may be null.
 */
package com.example.hsy.page.Home.Detail

import android.graphics.Bitmap

internal class LoadAlbumThumbBitmap(
    private val thumbImageUrl: String
) {
    operator fun invoke(): Bitmap? {
        return loadBitmapFromUrlForAlbum(thumbImageUrl)
    }
}
