/*
 * Adapts a per-item span function into an index-based span lookup, and out-of-range indexes throw.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class NewsTopicSpanLambda(
    private val span: (Any?) -> StaggeredGridItemSpan,
    private val items: List<*>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int) = span(items[index])
}
