package com.example.hsy.util

/**
 * Values come from ArticleStyleUtils, either from article fields or from a numeric style ID.
 */
enum class ArticleStyle {
    RIGHT_IMAGE,    // 右侧图片样式
    LEFT_IMAGE,     // 左侧图片样式
    CARD,           // 卡片样式
    FULL_IMAGE,     // 全图文样式
    POLITICS,       // 时政文章样式
    BANNER,         // banner样式
    BANNER_SMALL,   // 小banner样式
    TEXT_ONLY,      // 纯文字样式
    VIDEO,          // 视频样式
    UNKNOWN         // 未知样式
}
