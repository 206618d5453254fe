package com.example.hsy.util

/**
 * The splash ad's settings as AdManager keeps them in ad_prefs.
 */
data class SplashAdConfig(
    val enabled: Boolean,
    val adUrl: String? = null,
    val skipButtonDelay: Int = 5,
    val showCount: Int = 0
)
