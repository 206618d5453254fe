/*
 * Returns the key function's result for the item at an index.
 */
package com.example.hsy.page.Video

internal data class WaterfallItemKey(
    val key: (WaterfallItem) -> Any?,
    val items: List<WaterfallItem>
) {
    operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
