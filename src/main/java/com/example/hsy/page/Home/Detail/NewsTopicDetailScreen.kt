/*
 * Shows the list of one news topic, identified by plateId, under a gradient top bar, with
 * pull-to-refresh and load-more backed by NewsTopicDetailViewModel. NewsTopicDetailScreen collects
 * the view model's flows as Compose state and starts a load whenever plateId changes. It copies
 * the view model's refreshing flag into the swipe-refresh state and passes all the state to
 * NewsTopicDetailContent. WaterfallNewsItem is a fixed-height image card; a tap on it picks a
 * navigation route from the item's quoteType and type. Load, refresh and load-more do nothing
 * while plateId is null.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.example.hsy.network.infoRespVOS
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.ComposeUtils
import com.example.hsy.viewmodel.NewsTopicDetailViewModel
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import com.example.hsy.page.buildVideoPlayRoute

/**
 * 新闻专题详情页
 * 显示某个plateId下的所有新闻列表
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsTopicDetailScreen(plateId: Int?, onBackPress: () -> Unit, onNavigateToDetail: (Int?) -> Unit, navController: NavController) {

    // 获取ViewModel和状态
    val viewModel: NewsTopicDetailViewModel = viewModel()
    // Each collectAsState turns one view model flow into Compose state, so a new value from any of
    // these flows recomposes the screen.
    val title by viewModel.titleState.collectAsState()
    val styleId by viewModel.styleIdState.collectAsState()
    val newsList by viewModel.itemsState.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val isInitialLoading by viewModel.loadingState.collectAsState()
    val error by viewModel.errorState.collectAsState()

    ComposeUtils.LightStatusBarColor()
    val refreshState = rememberUltraSwipeRefreshState()

    // 加载数据
    LaunchedEffect(plateId) {
        // The effect is keyed on plateId, so it runs again only when the id changes, not on every
        // recomposition; a null id never triggers a load.
        plateId?.let {
            viewModel.load(it)
        }
    }

    // 同步刷新状态
    LaunchedEffect(isRefreshing) {
        // The swipe-refresh indicator follows the view model rather than the gesture alone: when a
        // refresh ends and the flow emits false, the header collapses.
        refreshState.isRefreshing = isRefreshing
    }

    LaunchedEffect(isLoadingMore) {
        // 这里可以添加加载更多时的UI反馈
    }

    // The title is handed to NewsTopicTitle as a State from rememberUpdatedState, so the bar shows
    // the latest title the view model emits.
    Scaffold (
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                   NewsTopicTitle(infoTitle = rememberUpdatedState(title))
                },
                navigationIcon = {
                    NewsTopicBackButton(onBackPress = onBackPress)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent
                ),
                modifier = Modifier.background(
                    Brush.linearGradient(
                        colors = listOf(ColorUtils.hexToColor("#F6E1E1"), ColorUtils.hexToColor("#F5F5F5")),
                        start = Offset(0f, 0f),
                        end = Offset(0f, Float.POSITIVE_INFINITY), // 纵向渐变
                        tileMode = TileMode.Clamp
                    )
                )
            )
        }
    ) { innerPadding ->
        // 使用稳定的回调函数引用，避免重组时重新创建
        val stableRefreshCallback = remember(plateId, viewModel) {
            { plateId?.let { id -> viewModel.refresh(id) }; Unit }
        }
        // hasMore and isLoadingMore are keys because the lambda reads them when it runs. Without
        // these keys, the remembered lambda would keep the values it first captured and could
        // start a second page while one is still loading.
        val stableLoadMoreCallback = remember(hasMore, isLoadingMore, plateId, viewModel) {
            {
                // Example: hasMore = true and isLoadingMore = true gives false, so a footer
                // trigger during a running load makes no request.
                if (hasMore && !isLoadingMore) {
                    plateId?.let { id -> viewModel.loadMore(id) }
                }
            }
        }

        // 主页面
        Column(
            modifier = Modifier
                .padding(innerPadding), // 使用Scaffold提供的内边距
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // loadMoreEnabled applies the same condition again, so the footer stays inactive while
            // the callback would do nothing anyway.
            UltraSwipeRefresh(
                state = refreshState,
                onLoadMore = stableLoadMoreCallback,
                onRefresh = stableRefreshCallback,
                loadMoreEnabled = hasMore && !isLoadingMore, // 只有在有更多数据且没有正在加载时才启用
                headerIndicator = { ClassicRefreshHeader(it) },
                footerIndicator = { ClassicRefreshFooter(it) },
            ) {
                // 内容区域
                NewsTopicDetailContent(
                    isInitialLoading = isInitialLoading,
                    isRefreshing = isRefreshing,
                    isLoadingMore = isLoadingMore,
                    error = error,
                    plateId = plateId,
                    viewModel = viewModel,
                    newsList = newsList,
                    navController = navController,
                    hasMore = hasMore,
                    styleId = styleId
                )
            }

        }
    }
}

/**
 * 瀑布流新闻项组件
 */
@Composable
fun WaterfallNewsItem(item: infoRespVOS, navController: NavController) {
    // The card has a fixed height of 280dp and fills the width, so every item in the list has the
    // same height whatever its image size.
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(280.dp)
            .clickable(onClick = remember(item, navController) {
                {
                    // quoteType "0" is checked first, so such an item opens the album route with
                    // its quoteId even when its type is "2".
                    if(item.quoteType == "0"){
                        // 专辑
                        navController.navigate("album/${item.quoteId}")
                    } else {
                        // For a video, the quoteId is used only when quote is true and quoteType
                        // is "1". For example, quote = false with quoteType "1" still plays the
                        // item's own id.
                        if(item.type == "2"){
                        // 视频
                            val finalId = if (item.quote && item.quoteType == "1") item.quoteId else item.id
                            // The query string is built from the item's fields, each encoded.
                            navController.navigate(buildVideoPlayRoute(finalId, item.videoId, item.titleUrl, item.title))
                        } else {
                            // Any other type opens the detail route with the item's own id, even
                            // when the item quotes another one.
                            navController.navigate("detail/${item.id}")
                        }
                    }
                }
            }),
        shape = shape,
        shadowElevation = 2.dp
    ) {
        // 使用图片url作为图片的启动数据
        val imagePainter = rememberAsyncImagePainter(item.titleUrl)

        // Crop scales the image to cover the whole card and cuts off the edges that don't match
        // the card's aspect ratio.
        Image(
            painter = imagePainter,
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(), // 填充整个容器
            contentScale = ContentScale.Crop // 裁剪显示，填满容器
        )
    }
}

/**
 * The preview renders only placeholder text inside HsyTheme, not the screen itself, because the
 * screen needs a view model and a NavController.
 */
@Preview
@Composable
fun NewsTopicDetailScreenPreview() {
    HsyTheme {
        Text("newspaper works")
    }
}
