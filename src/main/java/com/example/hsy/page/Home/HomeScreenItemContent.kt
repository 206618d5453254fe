/*
 * Renders one home-feed card for currentPlate, turning that plate's cached sub-plates into
 * tickers, image carousels, horizontal card rows or vertical article lists. invoke reads
 * vm.plateContentById as Compose state and asks refreshIfMissing once per plate id. It then walks
 * the sub-plates in list order and picks a layout by styleId: 6 is a vertical title ticker, 5 and
 * 103 are image carousels of different heights, and any other style draws a header plus cards, but
 * only when type is 1. Each ticker and carousel owns a pager state that autoScrollBanner drives,
 * restarted whenever isLoading changes. Every tap shown here goes through navController with a
 * safe call, so a null controller leaves these items visible but inert.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.components.ArticleCard
import com.example.hsy.network.Plate
import com.example.hsy.util.ArticleStyleUtils
import com.example.hsy.util.ColorUtils
import com.example.hsy.viewmodel.HomeViewModel
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.example.hsy.page.buildVideoPlayRoute

//列表卡片内容
internal class HomeScreenItemContent(
    private val vm: HomeViewModel,
    private val currentPlate: Plate,
    private val state: UltraSwipeRefreshState,
    private val isLoading: State<Boolean>,
    private val navController: NavController?
) {

    /**
     * Draws only the outer padding until plateContentById holds an entry for currentPlate.id.
     * After that, each update of the map recomposes this body and redraws every section from the
     * current list.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The outer column supplies 16dp side and bottom margins. Sections stack in the order the
        // sub-plate list gives them.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
        ) {
            // collectAsState turns the view model's state flow into Compose state. Any change to
            // the map, even one for another plate, recomposes this card.
            val plateContent by vm.plateContentById.collectAsState()
            // The effect is keyed on the plate id only. It runs when the card enters composition
            // and again only if the id changes, not when plateContent updates.
            LaunchedEffect(currentPlate.id) {
                // plateContent is captured as the map stood when the effect launched.
                // refreshIfMissing therefore sees the snapshot from that composition, not later
                // emissions.
                refreshIfMissing(currentPlate, state, vm, plateContent)
            }
            // A missing entry yields null. The safe calls below then render no sections at all,
            // for example while the map has no key for this id.
            val currentPlateContent =
                plateContent[currentPlate.id]

            //项目列表
            val secondPlates = currentPlateContent?.list?.toList()

            // index is read only by the 103 branch, to drop the leading gap for a first section.
            // Pager states below are remembered by their position in this loop, so they follow the
            // section's slot in the list rather than the plate itself.
            secondPlates?.forEachIndexed { index, secondPlate ->
                when (secondPlate.styleId) {
                    // Style 6 is a headline ticker: a logo, a divider, a one-line vertical pager
                    // of titles and an arrow to the topic page. It draws nothing when the plate
                    // has no articles, even if a related video plate id is set.
                    6 -> {

                        //第二板块
                        val secondPlateBackground = secondPlate.backgroundImageUrl
                        // relVideoPlateId wins only when it is positive. A null or 0 value falls
                        // back to this plate's own id. For example, relVideoPlateId=0 and id=42
                        // gives navId=42.
                        val navId = when {
                            (secondPlate.relVideoPlateId ?: 0) > 0 -> secondPlate.relVideoPlateId!!
                            else -> secondPlate.id
                        }

                        //项目列表
                        val infoRespVOS =
                            secondPlate.infoRespVOS?.asList() ?: emptyList()

                        if (infoRespVOS.isNotEmpty()) {
                            // This branch draws no PlateHeader. The 10dp spacers above and below
                            // are the only separation from neighbouring sections.
                            Spacer(modifier = Modifier.height(10.dp))
                            //页码
                            val pagerState =
                                rememberPagerState(pageCount = { infoRespVOS.size })

                            //切换
                            LaunchedEffect(
                                pagerState,
                                infoRespVOS.size,
                                isLoading.value
                            ) {
                                // A change in pager state, page count or isLoading.value cancels
                                // the running autoScrollBanner and starts a new one with 3500L.
                                autoScrollBanner(
                                    infoRespVOS,
                                    3500L,
                                    pagerState,
                                    isLoading
                                )
                            }

                            Column(
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // A white strip with 8dp rounded corners. The divider alone needs
                                // 76dp, because its 8dp vertical padding is applied before its
                                // 60dp height, so the row is at least that tall.
                                Row(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(Color.White),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Shows the sub-plate's backgroundImageUrl as a 48dp-wide
                                    // logo. Fit keeps the image's aspect ratio, so its height
                                    // follows the image.
                                    AsyncImage(
                                        model = secondPlateBackground,
                                        contentDescription = "网络图片",
                                        modifier = Modifier
                                            .padding(horizontal = 5.dp)
                                            .width(48.dp),
                                        contentScale = ContentScale.Fit
                                    )

                                    //分割线
                                    Row(
                                        modifier = Modifier
                                            .padding(vertical = 8.dp)
                                            .width(1.dp)
                                            .height(60.dp)
                                            .background(ColorUtils.hexToColor("#E5E5E5"))
                                    ) {
                                    }

                                    //竖向滚动标题
                                    VerticalPager(
                                        state = pagerState,
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(60.dp),
                                        userScrollEnabled = false
                                    ) { page ->
                                        val article = infoRespVOS[page]
                                        // Scrolling is disabled on this pager, so titles change
                                        // only through autoScrollBanner. A null title shows as empty
                                        // text, and tapping a title opens that article's detail
                                        // route.
                                        BasicText(
                                            text = article.title ?: "",
                                            modifier = Modifier.clickable {
                                                // Tapping a title opens detail/<article id>. For
                                                // example, id 15 navigates to detail/15.
                                                navController?.navigate("detail/${article.id}")
                                            }
                                        )
                                    }

                                    // The 10dp end padding comes after size(20.dp), so it shrinks
                                    // the drawn arrow inside the 20dp box instead of adding space
                                    // after it.
                                    Image(
                                        painter = painterResource(R.drawable.backleft),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .padding(end = 10.dp)
                                            .clickable {
                                                // Opens the topic detail using navId, which may be the
                                                // related video plate id instead of this plate's id.
                                                navController?.navigate("news_topic_detail/$navId")
                                            }
                                    )
                                }
                            }
                            // This spacer mirrors the top one. Together with the outer 16dp bottom
                            // padding, it separates the ticker from the next section.
                            Spacer(modifier = Modifier.height(10.dp))
                        }
                    }

                    // Style 5 is a large poster carousel: a header, a 180dp pager of cropped
                    // images with 12dp corners, and a page indicator drawn on top of the images.
                    5 -> {
                        //项目列表
                        val infoRespVOS =
                            secondPlate.infoRespVOS?.asList() ?: emptyList()

                        //海报轮播
                        if (infoRespVOS.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(10.dp))
                            // The header is drawn only when there is at least one article, so an
                            // empty style-5 plate leaves no title behind.
                            PlateHeader(secondPlate, navController)
                            //页码
                            val pagerState =
                                rememberPagerState(pageCount = { infoRespVOS.size })

                            //切换
                            LaunchedEffect(
                                pagerState,
                                infoRespVOS.size,
                                isLoading.value
                            ) {
                                autoScrollBanner(
                                    infoRespVOS,
                                    3500L,
                                    pagerState,
                                    isLoading
                                )
                            }

                            //轮播图
                            Box(modifier = Modifier.fillMaxWidth()) {
                                // User swiping stays enabled here, unlike the ticker, so both
                                // swipes and autoScrollBanner move the same pagerState.
                                HorizontalPager(
                                    state = pagerState,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(180.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                ) { page ->
                                    val article = infoRespVOS[page]
                                    // Crop scales titleUrl to fill the whole 180dp frame, trimming
                                    // whatever overflows. The image itself is the tap target for
                                    // the article's detail route.
                                    AsyncImage(
                                        model = article.titleUrl,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .clickable {
                                                navController?.navigate("detail/${article.id}")
                                            },
                                        contentScale = ContentScale.Crop
                                    )
                                }

                                //轮播指示
                                Row(
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(start = 10.dp, bottom = 4.dp)
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // The indicator draws one bar per page, each 14dp wide: a 10dp
                                    // bar plus 2dp padding on each side. Five pages take 70dp
                                    // after the 10dp start inset. The bar whose index equals
                                    // pagerState.currentPage gets #D9D9D9, and all others get
                                    // #53575D.
                                    repeat(infoRespVOS.size) { iteration ->
                                        val color =
                                            if (iteration == pagerState.currentPage) ColorUtils.hexToColor(
                                                "#D9D9D9"
                                            ) else ColorUtils.hexToColor(
                                                "#53575D"
                                            )
                                        // The bars overlay the pager's bottom-left corner, because
                                        // Box stacks its children and this row is aligned to
                                        // BottomStart.
                                        Box(
                                            modifier = Modifier
                                                .padding(horizontal = 2.dp)
                                                .height(3.dp)
                                                .width(10.dp)
                                                .clip(RoundedCornerShape(5.dp))
                                                .background(color)
                                        )
                                    }
                                }
                            }
                            // An 8dp trailing gap, smaller than the ticker's 10dp, separates the
                            // carousel from the next section.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }

                    // Style 103 is a slim 80dp strip carousel with 8dp corners. It uses the same
                    // paging, auto-scroll and indicator rules as style 5.
                    103 -> {
                        //项目列表
                        val infoRespVOS =
                            secondPlate.infoRespVOS?.asList() ?: emptyList()

                        if (infoRespVOS.isNotEmpty()) {
                            // The leading gap is skipped only when this is the first sub-plate
                            // (index 0), so a strip at the top sits directly under the card's top
                            // edge. At index 2 it gets the 10dp gap.
                            if (index > 0) {
                                Spacer(modifier = Modifier.height(10.dp))
                            }
                            // As with style 5, the header appears only when articles exist.
                            PlateHeader(secondPlate, navController)
                            //页码
                            val pagerState =
                                rememberPagerState(pageCount = { infoRespVOS.size })

                            //切换
                            LaunchedEffect(
                                pagerState,
                                infoRespVOS.size,
                                isLoading.value
                            ) {
                                autoScrollBanner(
                                    infoRespVOS,
                                    3500L,
                                    pagerState,
                                    isLoading
                                )
                            }

                            //轮播图
                            Box(modifier = Modifier.fillMaxWidth()) {
                                // The pager is 80dp tall and images are cropped to fill it, so
                                // tall artwork loses its top and bottom.
                                HorizontalPager(
                                    state = pagerState,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(80.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                ) { page ->
                                    val article = infoRespVOS[page]
                                    AsyncImage(
                                        model = article.titleUrl,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .clickable {
                                                // Strip images link to detail/<article id>, the same
                                                // route as the larger carousel.
                                                navController?.navigate("detail/${article.id}")
                                            },
                                        contentScale = ContentScale.Crop
                                    )
                                }

                                //轮播指示
                                Row(
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(start = 10.dp, bottom = 4.dp)
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // This is the same indicator as style 5. On the 80dp strip,
                                    // the 3dp bars sit 4dp above the bottom edge.
                                    repeat(infoRespVOS.size) { iteration ->
                                        val color =
                                            if (iteration == pagerState.currentPage) ColorUtils.hexToColor(
                                                "#D9D9D9"
                                            ) else ColorUtils.hexToColor(
                                                "#53575D"
                                            )
                                        Box(
                                            modifier = Modifier
                                                .padding(horizontal = 2.dp)
                                                .height(3.dp)
                                                .width(10.dp)
                                                .clip(RoundedCornerShape(5.dp))
                                                .background(color)
                                        )
                                    }
                                }
                            }
                            // The trailing gap matches style 5.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }

                    else -> {
                        // Any other styleId renders only when type converts to 1. A null type
                        // gives null, which never equals 1, so the plate is skipped.
                        if (secondPlate.type?.toInt() == 1) {
                            val infoList = secondPlate.infoRespVOS
                            //关联视频板块
                            val hasVideoPlate = secondPlate.relVideoPlate == true ||
                                    (secondPlate.relVideoPlateId ?: 0) > 0

                            // A linked video plate is enough to show the section. For example, a
                            // plate with no articles but relVideoPlateId 9 still draws its header
                            // with an empty body.
                            if (!infoList.isNullOrEmpty() || hasVideoPlate) {
                                // Styles 101 and 102 lay cards out in a horizontal lazy row. Every
                                // other style stacks ArticleCard items vertically.
                                if (secondPlate.styleId == 101 || secondPlate.styleId == 102) {
                                    //横向卡片列表
                                    val cardWidth = if (secondPlate.styleId == 102) 240.dp else 142.dp
                                    // Style 102 gives 240x135dp landscape cards, and 101 gives
                                    // 142x232dp portrait cards.
                                    val cardHeight = if (secondPlate.styleId == 102) 135.dp else 232.dp
                                    PlateHeader(secondPlate, navController)
                                    // Cards are spaced 8dp apart with no side padding, so the
                                    // first card lines up with the header above it.
                                    LazyRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        contentPadding = PaddingValues(horizontal = 0.dp),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                                    ) {
                                        val rowList = secondPlate.infoRespVOS
                                        // A null article list leaves an empty row under the
                                        // header, which is the video-plate-only case described
                                        // above.
                                        if (rowList != null) {
                                            items(rowList.size) { position ->
                                                val article = rowList[position]
                                                // Cards here are image-only, using titleUrl as the
                                                // picture. A tap always opens detail/<id>, whatever
                                                // quoteType or type says, unlike the routing in the
                                                // vertical list below.
                                                AsyncImage(
                                                    model = article.titleUrl,
                                                    contentDescription = null,
                                                    modifier = Modifier
                                                        .width(cardWidth)
                                                        .height(cardHeight)
                                                        .clickable {
                                                            navController?.navigate("detail/${article.id}")
                                                        },
                                                    contentScale = ContentScale.Crop
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    PlateHeader(secondPlate, navController)
                                    Column {
                                        // Each article becomes an ArticleCard styled by this
                                        // plate's styleId. The whole list is composed at once
                                        // inside the column, not lazily.
                                        secondPlate.infoRespVOS?.forEach { article ->
                                            ArticleCard(
                                                article,
                                                {
                                                    // The routing checks run in this order, so quoteType
                                                    // wins over type. An article with quoteType "0" and
                                                    // type "2" opens the album, not the player.
                                                    if (article.quoteType == "0") {
                                                        // quoteType "0" routes to album/<quoteId>, using the
                                                        // quoted id rather than the article's own id.
                                                        navController?.navigate("album/${article.quoteId}")
                                                    } else if (article.quoteType == "3") {
                                                        // quoteType "3" opens the live room, passing quoteId
                                                        // as the liveRoomId query argument.
                                                        navController?.navigate("live_detail?liveRoomId=${article.quoteId}")
                                                    } else if (article.type == "2") {
                                                        // A quoted video plays the quoted item. With quote
                                                        // true, quoteType "1", quoteId 77 and id 5,
                                                        // videoPageId is 77. An unquoted video with id 5
                                                        // gives 5.
                                                        val videoPageId =
                                                            if (article.quote && article.quoteType == "1") article.quoteId else article.id
                                                        // buildVideoPlayRoute is also given videoId, the
                                                        // cover titleUrl and the title, along with the page
                                                        // id.
                                                        navController?.navigate(
                                                            buildVideoPlayRoute(videoPageId, article.videoId, article.titleUrl, article.title)
                                                        )
                                                    } else {
                                                        // Everything else falls through to detail/<article
                                                        // id>, including quoteType "1" articles whose type
                                                        // is not "2".
                                                        navController?.navigate("detail/${article.id}")
                                                    }
                                                },
                                                ArticleStyleUtils.getArticleStyleByStyleId(secondPlate.styleId)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
