/*
 * Extension shortcuts on infoRespVOS that delegate to ArticleStyleUtils, so an article's style can
 * be read as article.getStyle() and similar.
 */
package com.example.hsy.util

import com.example.hsy.network.infoRespVOS

/**
 * 文章工具类的扩展函数
 */
fun infoRespVOS.getStyle(): ArticleStyle = ArticleStyleUtils.getArticleStyle(this)
fun infoRespVOS.isImageStyle(): Boolean = ArticleStyleUtils.isImageStyle(this)
fun infoRespVOS.isVideoStyle(): Boolean = ArticleStyleUtils.isVideoStyle(this)
fun infoRespVOS.isTextOnlyStyle(): Boolean = ArticleStyleUtils.isTextOnlyStyle(this)
