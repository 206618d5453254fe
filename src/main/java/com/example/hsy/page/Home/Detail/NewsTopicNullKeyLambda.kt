package com.example.hsy.page.Home.Detail

/**
 * Reports a null content type for every index.
 */
class NewsTopicNullKeyLambda(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only read for its bounds check; no content type is given
        items[index]
        return null
    }
}
