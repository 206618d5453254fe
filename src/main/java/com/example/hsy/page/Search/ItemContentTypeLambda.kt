/*
 * Maps a grid index to the content type of the item at that position.
 */
package com.example.hsy.page.Search

/**
 * 按索引取出条目并返回其 contentType。
 */
internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
