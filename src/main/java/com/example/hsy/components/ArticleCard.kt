/*
 * Turns one infoRespVOS article into a list or banner item in one of several visual styles, with
 * ArticleCard as the single public entry point. ArticleCard picks a private composable from the
 * ArticleStyle value and hands it the same article and click callback unchanged. The variants read
 * the same few fields: title, titleUrl for the cover loaded through Coil's AsyncImage, listingTime
 * formatted by DateUtils, and for some styles quoteType and type for the 专题 and 视频 badges. No
 * state is kept, so each variant's output depends only on its inputs. The click lambda takes no
 * arguments, so the caller must capture which article was tapped.
 */
package com.example.hsy.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ArticleStyle
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.DateUtils

/**
 * Public dispatcher: callers choose the look per item through style, and the click lambda is
 * passed straight through so each variant wires it to its own clickable modifier.
 */
@Composable
fun ArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit,
    style:ArticleStyle
) {

    // Each listed ArticleStyle case maps to exactly one private card, so an article is drawn by a
    // single variant per call.
    when (style) {
        ArticleStyle.RIGHT_IMAGE -> RightImageArticleCard(article,onArticleClick)
        ArticleStyle.LEFT_IMAGE -> LeftImageArticleCard(article,onArticleClick)
        ArticleStyle.CARD -> CardArticleCard(article,onArticleClick)
        ArticleStyle.FULL_IMAGE -> FullImageArticleCard(article,onArticleClick)
        ArticleStyle.POLITICS -> PoliticsArticleCard(article,onArticleClick)
        ArticleStyle.BANNER -> BannerArticleCard(article, onArticleClick)
        ArticleStyle.BANNER_SMALL -> BannerSmallArticleCard(article, onArticleClick)
        else ->{
            // Any ArticleStyle value not matched above falls back to the left-image layout, which
            // also copes with a missing cover.
            LeftImageArticleCard(article,onArticleClick)
        }
    }
}

/**
 * Title and date sit on the left and a fixed 95 by 67 dp cover on the right, followed by a divider
 * line; the text block gets the same 67 dp height as the image so the two line up top and bottom.
 */
@Composable
private fun RightImageArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
){
    // The divider Row applies padding before height, so it is 8 + 1 + 8 = 17 dp tall and its
    // background paints only the 1 dp strip in the middle.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clickable sits on this Row, not the outer Column, so the divider and its spacing are not
        // part of the tap area; the text Box inside uses weight(1f) and takes the width left after
        // the 95 dp image, e.g. 265 dp on a 360 dp row, minus its 16 dp end padding as the gap
        // before the image.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onArticleClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // 文字区域
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(67.dp)
                    .padding(end = 16.dp)
            ) {
                // SpaceBetween inside the fixed 67 dp height pins the title to the top and the
                // date row to the bottom, whether the title wraps to one line or two.
                Column(
                    modifier = Modifier
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题文字（显示一行，不足显示两行，溢出省略）
                    Text(
                        text = article.title,
                        color = ColorUtils.hexToColor("#000000"),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // 底部：时间 + 专题标识
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        // Shows listingTime as formatted by DateUtils.formatCreateTime.
                        Text(
                            text = DateUtils.formatCreateTime(article.listingTime),
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                        // Empty weighted Box acts as a flexible spacer, pushing the badge to the
                        // right edge of the text area.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                        )
                        // The badge is only composed when quoteType is exactly the string "0"; a
                        // null or any other value leaves the date alone on the row.
                        if(article.quoteType == "0"){  // 如果是专题引用类型，显示专题标识
                            Box(
                                modifier = Modifier
                                    .background(
                                        color = ColorUtils.hexToColor("#E60012"),
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                    .padding(horizontal = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "专题",
                                    color = ColorUtils.hexToColor("#F6F6F6"),
                                    fontSize = 8.sp
                                )
                            }
                        }
                    }
                }


            }
            // 侧边图片（固定高度67）
            Box{
                // The placeholder drawable shows while the image loads; Crop fills the 95 by 67 dp
                // frame and trims the overflow, and clip rounds the corners of the cropped result.
                AsyncImage(
                    model = article.titleUrl,
                    contentDescription = "网络图片",
                    modifier = Modifier
                        .height(67.dp)
                        .width(95.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    placeholder = painterResource(R.drawable.placeholder),
                    contentScale = ContentScale.Crop
                )
                // When type is "2", a 视频 tag is laid over the image's bottom-right corner; only
                // its bottom-end corner is rounded, by 6 dp, matching the image's clip radius so
                // the tag sits flush in the corner.
                if(article.type == "2"){
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .background(
                                color = Color.Black.copy(alpha = 0.5f),   // 半透明黑色视频标识
                                shape = RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 0.dp,
                                    bottomStart = 0.dp,
                                    bottomEnd = 6.dp
                                )
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = "视频",
                            color = Color.White,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }
        // 分割线
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .height(1.dp)
                .background(ColorUtils.hexToColor("#E5E5E5"))
        ) {}
    }
}

/**
 * Cover on the left and text on the right, with the cover left out when titleUrl is null or empty,
 * in which case the text spans the whole row with no side padding.
 */
@Composable
private fun LeftImageArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
){
    Column(
        modifier = Modifier
            .fillMaxWidth()

    ) {
        // With no weights in this Row, the image is measured first and the text Box's fillMaxWidth
        // takes whatever width remains.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onArticleClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 侧边图片（固定高度67）
            if(!article.titleUrl.isNullOrEmpty()){
                AsyncImage(
                    model = article.titleUrl,
                    contentDescription = "网络图片",
                    modifier = Modifier
                        .height(67.dp)
                        .width(95.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    placeholder = painterResource(R.drawable.placeholder),
                    contentScale = ContentScale.Crop
                )
            }
            // 文字区域
            Box(modifier = Modifier.fillMaxWidth().height(67.dp)) {
                // Title and date each get 16 dp horizontal padding only when a cover is present,
                // keeping them off the image edge while letting text-only rows start flush at the
                // left; a null title renders as empty text.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(67.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题文字（显示一行，不足显示两行，溢出省略）
                    Text(
                        text = article.title.orEmpty(),
                        modifier = if(!article.titleUrl.isNullOrEmpty()) Modifier.padding(horizontal = 16.dp) else Modifier,
                        color = ColorUtils.hexToColor("#000000"),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // 底部：时间
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Uses the same conditional padding as the title so the date starts at the
                        // same x position.
                        Text(
                            text = DateUtils.formatCreateTime(article.listingTime),
                            modifier = if(!article.titleUrl.isNullOrEmpty()) Modifier.padding(horizontal = 16.dp) else Modifier,
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                        Box(
                            modifier = Modifier
                                .weight(1f)
                        )
                    }
                }
                // The badge is drawn in the outer Box rather than in the date Row, aligned to its
                // bottom-right corner, so it overlaps the right end of the date line without
                // shifting the date.
                if(article.quoteType == "0"){  // 如果是专题引用类型，显示专题标识
                    // 专题标识单独放在右下角
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd) // 相对于 parent Box 右下角
                            .background(
                                color = ColorUtils.hexToColor("#E60012"),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "专题",
                            color = ColorUtils.hexToColor("#F6F6F6"),
                            fontSize = 10.sp
                        )
                    }
                }
            }

        }
        // 分割线
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .height(1.dp)
                .background(ColorUtils.hexToColor("#E5E5E5"))
        ) {}
    }
}

/**
 * Full-width card with a 16:9 cover on top, then a bold title and the date in a padded column, on
 * a white rounded background.
 */
@Composable
private fun CardArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
){
    // padding(0.dp, 8.dp) comes before clip, so the 8 dp above and below form an outer margin that
    // is neither white nor clickable; clip before background and clickable keeps both the fill and
    // the press ripple inside the 12 dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp,8.dp)
            .clip(RoundedCornerShape(12.dp)) // 圆角要放在 clickable 之前
            .background(Color.White)
            .clickable(onClick = onArticleClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 上部分图片
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f) // 固定宽高比
        ) {
            // The cover fills the 16:9 box; on a card 360 dp wide the box is 202.5 dp tall and
            // Crop trims the image to that frame.
            AsyncImage(
                model = article.titleUrl,
                contentDescription = "网络图片",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // 底部内容
        Column(
            modifier = Modifier
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题
            Text(
                text = article.title,
                modifier = Modifier.fillMaxWidth(),
                color = ColorUtils.hexToColor("#000000"),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Fixed 8 dp gap between title and date, whether the title takes one line or two.
            Spacer(modifier = Modifier.height(8.dp))
            // 时间
            Text(
                text = DateUtils.formatCreateTime(article.listingTime),
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Cover 220 dp tall across the padded width, with the title in a translucent dark label over its
 * bottom-left corner.
 */
@Composable
private fun FullImageArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
) {
    // clickable comes before padding, so the 16 dp side and 8 dp vertical insets are part of the
    // tap area; the Box takes its height from the image, 220 dp plus 16 dp of padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onArticleClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景图片
        AsyncImage(
            model = article.titleUrl, // 图片地址
            contentDescription = "网络图片",
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        // 左下角文字区域（带轻微透明黑色背景）
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(12.dp)
                .background(
                    color = Color.Black.copy(alpha = 0.5f), // 半透明遮罩
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The label's outer 12 dp padding keeps it off the image edge, its inner 12 by 8 dp
            // padding sits inside the dark fill, and long titles stop at two lines with an
            // ellipsis.
            Text(
                text = article.title,
                color = Color.White,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Text-only item showing the title, up to two lines, vertically centred in the height its parent
 * provides.
 */
@Composable
private fun PoliticsArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
){
    // fillMaxHeight needs a bounded height from the parent; wrapContentHeight then measures the
    // text at its own height and centres it, and because clickable comes after it, only the text's
    // own bounds respond to taps; with no overflow set, text past two lines is cut off without an
    // ellipsis.
    Text(
        text = article.title,
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxHeight()      // 父容器高度
            .wrapContentHeight(Alignment.CenterVertically)       // 垂直居中
            .clickable(onClick = onArticleClick),
        color = ColorUtils.hexToColor("#000000"),
        fontSize = 16.sp,
        textAlign = TextAlign.Left, // 左对齐
        maxLines = 2
    )
}

/**
 * Fills whatever size the parent gives, with the cover as a cropped background, a one-line caption
 * over a dark gradient at the bottom and an optional 专题 badge at the top.
 */
@Composable
private fun BannerArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
) {
    // fillMaxSize means the parent has to fix the banner size, for example a pager page or a sized
    // container.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onArticleClick),
        contentAlignment = Alignment.TopStart
    ) {
        // The title doubles as contentDescription, so accessibility services read the article
        // title for the image.
        AsyncImage(
            model = article.titleUrl,
            contentDescription = article.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The gradient runs from transparent at the top of the caption strip to 45 percent black
        // at its bottom, darkening only the strip behind the caption, which is one text line plus
        // 20 dp of vertical padding tall.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.45f)
                        )
                    )
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = article.title,
                color = ColorUtils.hexToColor("#F6F6F6"),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Same quoteType "0" check as the list cards.
        if (article.quoteType == "0") {
            // Because this wrapper fills the width, aligning it TopEnd places it exactly as
            // TopStart would, and its TopStart contentAlignment puts the badge in the top-left
            // corner, 12 dp in and 10 dp down.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .background(
                            color = ColorUtils.hexToColor("#E60012"),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "专题",
                        color = ColorUtils.hexToColor("#F6F6F6"),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Same structure as BannerArticleCard with tighter 10 by 6 dp caption padding, 12 sp text and no
 * 专题 badge.
 */
@Composable
private fun BannerSmallArticleCard(
    article: infoRespVOS,
    onArticleClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onArticleClick),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = article.titleUrl,
            contentDescription = article.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The gradient strip is only as tall as the single caption line plus 12 dp of vertical
        // padding, and longer titles end in an ellipsis.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.45f)
                        )
                    )
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = article.title,
                color = ColorUtils.hexToColor("#F6F6F6"),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
