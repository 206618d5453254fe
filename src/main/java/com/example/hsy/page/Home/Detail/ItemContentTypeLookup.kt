/*
 * Turns an item content-type function into an index-based lookup over a fixed list, throwing for
 * out-of-range indices.
 */
package com.example.hsy.page.Home.Detail

class ItemContentTypeLookup(
        private val contentType: (Any?) -> Any?,
        private val items: List<*>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
