/*
 * Adapts a per-item span function to the index-based span callback a lazy grid expects, by looking
 * the item up in the list.
 */
package com.example.hsy.page.Search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * 按索引取出条目，交给 span 计算其所占的列数。
 */
internal class ItemSpanLambda(
    private val span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The grid's scope becomes the receiver of span, so span can read that scope's line-span
        // values.
        return scope.span(items[index])
    }
}
