/*
 * Holds a key function that ignores its argument and always returns null.
 */
package com.example.hsy.page.Home.Detail

val DefaultItemKey: (Any?) -> Nothing? = { _: Any? -> null }
