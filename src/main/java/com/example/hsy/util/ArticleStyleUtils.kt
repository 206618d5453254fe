package com.example.hsy.util

import com.example.hsy.network.infoRespVOS

object ArticleStyleUtils {

    /**
     * 根据文章信息判断文章样式
     * @param article 文章信息
     * @return 文章样式枚举
     */
    fun getArticleStyle(article: infoRespVOS): ArticleStyle {
        return when {
            // Video takes priority. A non-empty videoId other than "0" gives VIDEO even when
            // titleUrl is set.
            !article.videoId.isNullOrEmpty() && article.videoId != "0" -> ArticleStyle.VIDEO
            !article.titleUrl.isNullOrEmpty() -> {
                // Here type "1" means LEFT_IMAGE, whereas style ID 1 means RIGHT_IMAGE in
                // getArticleStyleByStyleId. The two numberings differ.
                when (article.type) {
                    "1" -> ArticleStyle.LEFT_IMAGE
                    "2" -> ArticleStyle.RIGHT_IMAGE
                    else -> ArticleStyle.LEFT_IMAGE // 默认使用左侧图片样式
                }
            }
            else -> ArticleStyle.TEXT_ONLY
        }
    }

    /**
     * 根据样式ID判断是否使用左侧图片样式
     * @param styleId 样式ID
     * @return true表示使用左侧图片样式，false表示使用其他样式
     */
    fun isLeftImageStyle(styleId: Int): Boolean {
        // These helpers take a non-null Int, unlike getArticleStyleByStyleId.
        return getArticleStyleByStyleId(styleId) == ArticleStyle.LEFT_IMAGE
    }

    /**
     * 根据样式ID判断是否使用右侧图片样式
     * @param styleId 样式ID
     * @return true表示使用右侧图片样式，false表示使用其他样式
     */
    fun isRightImageStyle(styleId: Int): Boolean {
        return getArticleStyleByStyleId(styleId) == ArticleStyle.RIGHT_IMAGE
    }

    /**
     * 根据样式ID判断文章样式
     * @param styleId 样式ID
     * @return 文章样式枚举
     */
    fun getArticleStyleByStyleId(styleId: Int?): ArticleStyle {
        // Null and any unlisted ID, such as 7 or 102, give UNKNOWN. 103 is the only listed ID
        // above 6.
        return when (styleId) {
            1 -> ArticleStyle.RIGHT_IMAGE
            2 -> ArticleStyle.LEFT_IMAGE
            3 -> ArticleStyle.CARD
            4 -> ArticleStyle.FULL_IMAGE
            5 -> ArticleStyle.BANNER
            6 -> ArticleStyle.POLITICS
            103 -> ArticleStyle.BANNER_SMALL
            else -> ArticleStyle.UNKNOWN
        }
    }

    /**
     * 根据样式ID判断是否使用全图样式
     * @param styleId 样式ID
     * @return true表示使用全图样式，false表示使用其他样式
     */
    fun isFullImageStyle(styleId: Int): Boolean {
        return getArticleStyleByStyleId(styleId) == ArticleStyle.FULL_IMAGE
    }

    /**
     * 根据样式ID判断是否使用卡片样式
     * @param styleId 样式ID
     * @return true表示使用卡片样式，false表示使用其他样式
     */
    fun isCardStyle(styleId: Int): Boolean {
        return getArticleStyleByStyleId(styleId) == ArticleStyle.CARD
    }

    /**
     * 判断文章是否为图片文章（左侧或右侧图片）
     * @param article 文章信息
     * @return true表示是图片文章，false表示不是图片文章
     */
    fun isImageStyle(article: infoRespVOS): Boolean {
        // Only LEFT_IMAGE and RIGHT_IMAGE count, so a video article with a titleUrl returns false.
        return when (getArticleStyle(article)) {
            ArticleStyle.LEFT_IMAGE, ArticleStyle.RIGHT_IMAGE -> true
            else -> false
        }
    }

    /**
     * 判断文章是否为视频文章
     * @param article 文章信息
     * @return true表示是视频文章，false表示不是视频文章
     */
    fun isVideoStyle(article: infoRespVOS): Boolean {
        return getArticleStyle(article) == ArticleStyle.VIDEO
    }

    /**
     * 判断文章是否为纯文字文章
     * @param article 文章信息
     * @return true表示是纯文字文章，false表示不是纯文字文章
     */
    fun isTextOnlyStyle(article: infoRespVOS): Boolean {
        return getArticleStyle(article) == ArticleStyle.TEXT_ONLY
    }
}
