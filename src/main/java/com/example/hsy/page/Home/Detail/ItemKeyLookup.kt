/*
 * Turns an item key function into an index-based lookup over a fixed list.
 */
package com.example.hsy.page.Home.Detail

class ItemKeyLookup(
        private val key: (Any?) -> Any?,
        private val items: List<*>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
