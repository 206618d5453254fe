/*
 * Adapts a per-item span function to an index-based lookup over items.
 */
package com.example.hsy.page.Video

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

internal data class WaterfallItemSpan(
    val span: (WaterfallItem) -> StaggeredGridItemSpan,
    val items: List<WaterfallItem>
) {
    /**
     * An index outside items throws.
     */
    operator fun invoke(index: Int): StaggeredGridItemSpan{
        return span(items[index])
    }
}
