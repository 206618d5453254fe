/*
 * Defines three tab destinations, each with a route, display label and optional animation
 * resource.
 */
package com.example.hsy.page

import com.example.hsy.R

enum class Destination(val route: String, val label: String, val lottieResId: Int? = null) {
    HOME("home", "首页", R.raw.home),
    VIDEO("video", "视频", R.raw.video),
    MINE("mine", "我的", R.raw.user)
}
