/*
 * Adapts a per-item key function into an index-based key lookup.
 */
package com.example.hsy.page.Home.Detail

class NewsTopicKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
