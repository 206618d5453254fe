/*
 * Renders a two-tab Compose screen, with a staggered video feed on page 0 and a list of live rooms
 * on page 1, both fed by one VideoViewModel whose StateFlows are collected as Compose state.
 * VideoScreen owns the pager, the tab row, the video tab's swipe-refresh state and the grid state,
 * and keeps the selected tab and the pager page in step. A polling loop reads the grid layout and
 * asks the ViewModel for more videos near the end of the list. LiveTabContent collects its own set
 * of live flows and starts the live load itself. Tapping a video navigates through
 * buildVideoPlayRoute, and tapping a live room navigates to the live_detail route with the room
 * id.
 */
package com.example.hsy.page.Video

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.example.hsy.R
import com.example.hsy.network.LiveRoom
import com.example.hsy.network.infoRespVOS
import com.example.hsy.page.findActivity
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.DateUtils
import com.example.hsy.viewmodel.VideoViewModel
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.example.hsy.page.buildVideoPlayRoute

/**
 * Maps a backend video record to a grid item and keeps the record itself in originalData, so later
 * steps can still reach fields the grid item does not copy.
 */
fun infoRespVOS.toWaterfallItem():WaterfallItem{
    // Worked example: id 12 gives 12 % 5 = 2, so the factor is 0.8 + 2 * 0.15 = 1.1. The same id
    // always yields the same factor, so an item keeps its shape across recompositions and
    // refreshes. A negative id gives a negative remainder in Kotlin, which puts the factor below
    // 0.8.
    val aspectRatio = 0.8f + (id % 5) * 0.15f // 基于id生成0.8~1.4的稳定宽高比例
    return WaterfallItem(
        id = this.id,
        imageUrl = this.titleUrl,
        title = this.title,
        heightFactor = aspectRatio,
        originalData = this,  // 保存原始后端数据
        videoId=this.videoId
    )
}
/**
 * Hosts both tabs. Every piece of paging and refresh state lives in VideoViewModel, and this
 * composable only mirrors that state into the pager, the swipe-refresh widget and the grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoScreen(
    navController: NavHostController,
    modifier: Modifier = Modifier
){
    // The view is the key, so the status-bar setup runs once for each host view rather than on
    // every recomposition.
    val view = LocalView.current
    LaunchedEffect(view) {
        val context = view.context
        // findActivity may return null, for example when there is no Activity in the context
        // chain. In that case the status-bar appearance is left unchanged.
        val window = context.findActivity()?.window
        window?.let {
            val insetsController = WindowCompat.getInsetsController(it, view)
            // Dark status-bar icons, chosen to match the light gradient drawn behind the top bar.
            insetsController.isAppearanceLightStatusBars = true
        }
    }

    // 获取ViewModel
    val videoViewModel: VideoViewModel = viewModel()

    // 从ViewModel获取状态
    val videoItems by videoViewModel.videoItemsState.collectAsState()
    // The video tab has its own loading, error, refresh and paging flags, kept apart from the live
    // tab's flags that LiveTabContent collects.
    val loading by videoViewModel.loadingState.collectAsState()
    val error by videoViewModel.errorState.collectAsState()
    val isRefreshing by videoViewModel.isRefreshing.collectAsState()
    val isLoadingMore by videoViewModel.isLoadingMore.collectAsState()
    // hasMore is read both by the polling loop and by the swipe footer. While it is false, neither
    // of them calls loadMore.
    val hasMore by videoViewModel.hasMore.collectAsState()
    // This is a second copy of the pager's page. The two effects further down copy each value into
    // the other.
    var selectedTabIndex by remember { mutableStateOf(0) }
    val tabs = listOf("视频", "直播")
    // The page count is read through a lambda, so here it is tabs.size, which is 2.
    val pagerState = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()

    // The grid state is remembered here, outside HorizontalPager, so the pager disposing page 0
    // does not reset it. Both the polling loop and WaterfallContent share it.
    val gridState = rememberLazyStaggeredGridState()
    // 初始加载
    LaunchedEffect(Unit) {
        // The Unit key means this runs once each time VideoScreen enters composition, not on tab
        // switches.
        videoViewModel.loadInitialData()
    }

    // 创建软刷新状态
    val refreshState = rememberUltraSwipeRefreshState()
    // The ViewModel flag is the source of truth. The header stays shown until refresh() clears
    // isRefreshing.
    LaunchedEffect(isRefreshing) {
        refreshState.isRefreshing = isRefreshing
    }
    // Likewise the footer follows the ViewModel's load-more flag, so it folds away once a page is in.
    LaunchedEffect(isLoadingMore) {
        refreshState.isLoading = isLoadingMore
    }

    // 滚动监听 - 接近底部时自动加载更多
    LaunchedEffect(gridState) {
        // This loop polls the grid layout every 200 ms for as long as VideoScreen stays composed,
        // on either tab, and loads only while the video tab shows: the live tab disposes the grid
        // and leaves its last layout behind. The delegated isLoadingMore and hasMore read their
        // State objects on each pass, so the loop sees current values rather than those captured
        // at launch.
        gridState.layoutInfo.visibleItemsInfo
        while (true) {
            // When no item is visible, the index falls back to 0. With an empty list, the
            // totalItems > 0 check below then stops the load.
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = gridState.layoutInfo.totalItemsCount

            // Threshold example: with 20 items, the load starts once item 15 or later is visible,
            // because 15 >= 20 - 5. Any list of 5 items or fewer triggers a load as soon as it has
            // one item.
            if (pagerState.currentPage == 0 &&
                totalItems > 0 &&
                lastVisibleItem >= totalItems - 5 &&
                !isLoadingMore &&
                hasMore) {
                // The swipe footer's onLoadMore can also call this method. Both paths check
                // isLoadingMore first, so concurrent loads are held back only while that flag is
                // true.
                videoViewModel.loadMore()
            }

            // This pause sets the polling rate. The grid layout is checked five times a second
            // rather than on every frame.
            delay(200)
        }
    }

    // 同步标签页和滑动
    LaunchedEffect(selectedTabIndex) {
        // Tab taps animate the pager directly. When currentPage changes, the effect below writes
        // selectedTabIndex, and this effect then animates to the page the pager has already
        // reached.
        pagerState.animateScrollToPage(selectedTabIndex)
    }

    LaunchedEffect(pagerState.currentPage) {
        // currentPage changes during a swipe as well as after a tap, so this keeps
        // selectedTabIndex in step with swipes.
        selectedTabIndex = pagerState.currentPage
    }

    // 转换数据为瀑布流格式
    val waterfallItems = videoItems.map { it.toWaterfallItem() }

    // The top bar fades vertically. An infinite end y resolves to the height of the Column being
    // drawn, so the gradient runs from its top edge to its bottom edge.
    Scaffold(
        topBar = {
            Column(
                modifier = Modifier.background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            ColorUtils.hexToColor("#F6E1E1"),
                            ColorUtils.hexToColor("#F5F5F5")
                        ),
                        start = Offset.Zero,
                        end = Offset(0f, Float.POSITIVE_INFINITY),
                        tileMode = TileMode.Clamp
                    )
                )
            ){
                // 在 topBar 中添加 TabRow
                Spacer(modifier = Modifier.height(20.dp))
                // edgePadding of 0 lets the tabs start flush at the left edge.
                SecondaryScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    containerColor = Color.Transparent,
                    // 内容颜色，影响指示器默认颜色
                    contentColor = Color.Black,
                    edgePadding = 0.dp,
                    indicator = {
                        Box(
                            modifier = Modifier
                                .tabIndicatorOffset(pagerState.currentPage)
                                .height(2.5.dp)
                                .fillMaxWidth(0.35f) // 调整指示器的宽度为当前Tab宽度的35%
                                .padding(horizontal = 16.dp) // 调整指示器的水平内边距
                                .clip(CircleShape) // 裁剪为圆形
                                .background(Color.Black) // 设置背景色为黑色
                        )
                    },
                    divider = {},
                    tabs = {
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    scope.launch {
                                        // Tapping a tab moves the pager only. The selected state
                                        // and the indicator both follow pagerState.currentPage,
                                        // not selectedTabIndex.
                                        pagerState.animateScrollToPage(index)
                                    }
                                },
                                text = {
                                    Text(
                                        text = title,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }

                            )
                        }
                    }

                )
            }

        }
    ) { paddingValues ->
        // 外层Column：负责应用 Scaffold 提供的内边距
        Column(
            modifier = Modifier
                .padding(paddingValues) // 应用Scaffold的padding
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
        ) {
            // 使用 HorizontalPager 实现滑动
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                when (page) {
                    // Video page. Pull-to-refresh and the footer both go through the ViewModel,
                    // and refreshState mirrors the ViewModel's flags back through the effects
                    // above.
                    0 -> {
                        // 视频瀑布流
                        UltraSwipeRefresh(
                            state = refreshState,
                            onRefresh = {
                                videoViewModel.refresh()
                            },
                            onLoadMore = {
                                if (hasMore && !isLoadingMore) {
                                    // This rechecks the same flags that loadMoreEnabled uses, in
                                    // case the footer fires after the state has already changed
                                    // but before recomposition.
                                    videoViewModel.loadMore()
                                }
                            },
                            loadMoreEnabled = hasMore && !isLoadingMore,
                        ) {
                            // The shared gridState is passed in here, so the polling loop in
                            // VideoScreen watches the same scroll position that WaterfallContent
                            // lays out.
                            WaterfallContent(
                                items = waterfallItems,
                                navController=navController,
                                videoViewModel=videoViewModel,
                                loading = loading,
                                error = error,
                                state = gridState,
                                isLoadingMore = isLoadingMore,
                                hasMore = hasMore
                            )
                        }
                    }
                    // Live page. LiveTabContent starts its own load when the pager composes this
                    // page, so the live data is not requested until the live page is first
                    // composed.
                    1 -> {
                        // 直播Tab页面
                        LiveTabContent(
                            videoViewModel = videoViewModel,
                            navController=navController
                        )
                    }
                }
            }
        }
    }



}

/**
 * One tile in the video grid. The tile is a fixed 280 dp tall, and the image is cropped to fill
 * it.
 */
@Composable
fun WaterfallItemComponent(
    item: WaterfallItem,
    navController: NavHostController
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(280.dp)
            .clickable(
                role = Role.Button
            ) {

                // Logs both ids before navigating, since the route is built from id and videoId as
                // separate values.
                Log.d("VideoScreen", "音视频item id: ${item.id}, videoId: ${item.videoId}")
                // The route carries the id, videoId, cover URL and title, so the play screen can
                // show the cover and title from the route itself.
                navController.navigate(buildVideoPlayRoute(item.id, item.videoId, item.imageUrl, item.title))
            },
        shape = RoundedCornerShape(8.dp),
        tonalElevation = 0.dp,
        shadowElevation = 2.dp
    ) {
        // Coil loads the cover asynchronously, and Crop fills the tile by trimming whichever side
        // overflows.
        Image(
            painter = rememberAsyncImagePainter(item.imageUrl),
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * The live tab has its own state machine, separate from the video tab: it shows an error line,
 * then either a spinner, an empty message or the refreshable list.
 */
@Composable
fun LiveTabContent(
    videoViewModel: VideoViewModel,
    navController: NavHostController
){
    // Every flow collected here is the live counterpart of a video flow, so refreshing one tab
    // does not change the other tab's flags.
    val liveRooms by videoViewModel.liveRoomItemsState.collectAsState()
    val loading by videoViewModel.liveLoadingState.collectAsState()
    val error by videoViewModel.liveErrorState.collectAsState()
    val isRefreshing by videoViewModel.isLiveRefreshing.collectAsState()
    val isLoadingMore by videoViewModel.isLiveLoadingMore.collectAsState()
    val hasMore by videoViewModel.liveHasMore.collectAsState()

    // This is a separate refresh state from the video tab's refreshState. It is remembered inside
    // this page, so it is recreated whenever the pager disposes and recomposes page 1.
    val liveRefreshState = rememberUltraSwipeRefreshState()

    //加载数据
    LaunchedEffect(Unit)  {
        // This runs each time the live page enters composition, including when the pager composes
        // it again after disposing it.
        videoViewModel.loadLiveInitialData()
    }

    // 处理刷新状态
    LaunchedEffect(isRefreshing) {
        // The header follows isLiveRefreshing, so it closes only after refreshLive() clears that
        // flag.
        liveRefreshState.isRefreshing = isRefreshing
    }
    // The footer follows isLiveLoadingMore in the same way, closing once loadMoreLive() finishes.
    LaunchedEffect(isLoadingMore) {
        liveRefreshState.isLoading = isLoadingMore
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ){
        // 错误提示
        if (error != null) {
            // The error text sits above whatever branch follows, so it can appear together with
            // the spinner, the empty message or an existing list.
            Text(
                text = error?:"加载失败",
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Red
            )
        }

        // Computed once for each recomposition and passed to the widget. The onLoadMore lambda
        // still checks the collected values itself.
        val loadMoreEnabled = hasMore && !isLoadingMore
        // The full-screen spinner shows only for a load with nothing to display yet. A refresh
        // with rooms already present keeps the list on screen.
        if(loading && liveRooms.isEmpty()){
            // 加载指示器
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Text(
                    text = "加载中...",
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }else{
            // 直播流列表
            if (liveRooms.isEmpty() && !loading) {
                // 空状态
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Reached only when loading has finished with no rooms. If an error was set,
                    // the error text is shown above this message.
                    Text("暂无直播数据")
                }
            } else {
                // 使用 UltraSwipeRefresh 包裹 LiveStreamList
                UltraSwipeRefresh(
                    state = liveRefreshState,
                    onRefresh = {
                        videoViewModel.refreshLive()
                    },
                    onLoadMore = {
                        if (hasMore && !isLoadingMore) {
                            // Guarded by the same flags as loadMoreEnabled, so the footer cannot
                            // start a second page load while one is running or after the last
                            // page.
                            videoViewModel.loadMoreLive()
                        }
                    },
                    loadMoreEnabled = loadMoreEnabled,
                    headerIndicator = { ClassicRefreshHeader(it) },
                    footerIndicator = { ClassicRefreshFooter(it) },
                ) {
                    // The list receives the paging flags only for its trailing rows. Loading
                    // itself is driven by the UltraSwipeRefresh footer around it.
                    LiveStreamList(
                        liveRooms = liveRooms,
                        navController=navController,
                        isLoadingMore = isLoadingMore,
                        hasMore = hasMore
                    )
                }
            }
        }
    }

}

/**
 * Each channel string is used both as the Coil image model and as the caption under the image.
 */
@Composable
fun ChannelRow(
    channels: List<String>
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Items are addressed by index, so a row's identity is its position in the list.
        items(channels.size) { index ->
            val channel = channels[index]
            Surface(
                shape = RoundedCornerShape(8.dp),
                tonalElevation = 0.dp,
                shadowElevation = 2.dp
            ) {
                Column(
                    modifier = Modifier,
                    // 使用 spacedBy 控制子项间距
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally // 居中对齐
                ) {
                    // The 56 dp tile is outlined by a diagonal two-color gradient border.
                    Surface(
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(
                            width = 1.5.dp,
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    ColorUtils.hexToColor("#D34A5D"),
                                    ColorUtils.hexToColor("#F2A23A")
                                )
                            )
                        ),
                        shadowElevation = 0.dp,
                        tonalElevation = 0.dp,
                    ) {
                        Box(
                            modifier = Modifier
                        ){
                            // 计算圆角值，使用dp值乘以1/3
                            val cornerRadiusDp = 50.dp * (1f/3f)
                            // Coil's RoundedCornersTransformation takes pixels, so the dp radius
                            // is converted first. For example, 50 dp / 3 is about 16.67 dp, which
                            // at density 3 becomes 50 px.
                            val cornerRadiusPx = with(LocalDensity.current) {
                                cornerRadiusDp.toPx()
                            }
                            // The corners are rounded on the bitmap itself, while the Surface
                            // around it clips with its own 12 dp shape.
                            Image(
                                painter = rememberAsyncImagePainter(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(channel)
                                        .transformations(
                                            RoundedCornersTransformation(cornerRadiusPx)
                                        )
                                        .build()
                                ),
                                contentDescription = "频道封面",
                                modifier = Modifier
                                    .fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                    // Text 紧挨着 Surface，不占用剩余空间
                    Text(
                        text = channel,
                        modifier = Modifier
                            .padding(top = 4.dp, bottom = 8.dp),
                        color = Color.Black,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center
                    )
                }
            }

        }
    }
}

/**
 * A vertical list of live-room cards with 8 dp spacing. Each room at an index becomes one
 * LiveItemComponentWithReplay.
 */
@Composable
fun LiveStreamList(
    liveRooms: List<LiveRoom>,
    navController: NavHostController,
    isLoadingMore: Boolean = false,
    hasMore: Boolean = true
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Rows are keyed by index, so inserting rooms at the top shifts which room each row's
        // remembered painter belongs to.
        items(liveRooms.size) { index ->
            val liveRoom = liveRooms[index]
            LiveItemComponentWithReplay(
                room = liveRoom,
                navController=navController,
            )

        }
        // 加载更多指示器
        if (isLoadingMore) {
            item {

            }
        }
        // 没有更多数据
        if (!hasMore && liveRooms.isNotEmpty()) {
            item {

            }
        }
    }
}


/**
 * One live-room card. The backend status code selects the badge label and color, then the card
 * shows the cover, the name and the optional start time.
 */
@Composable
fun LiveItemComponentWithReplay(
    room: LiveRoom,
    navController: NavHostController
) {

    // 根据状态确定显示文字和颜色
    val (statusText, statusColor) = when (room.status) {
        "1" -> "待审核" to Color.Gray // 待审核 - 灰色
        "2" -> "审核拒绝" to ColorUtils.hexToColor("#999999") // 审核拒绝 - 灰色
        "3" -> "审核通过" to ColorUtils.hexToColor("#6AA8E1")  // 审核通过 - 蓝色
        "4" -> "待直播" to ColorUtils.hexToColor("#FFA500")  // 待直播 - 橙色
        "5" -> "直播中" to ColorUtils.hexToColor("#FF4C4C")  // 直播中 - 红色
        "6" -> {
            // Status 6 depends on replayUrl: with a URL the badge shows the replay label, and with
            // a null or empty URL it shows the ended label.
            if (!room.replayUrl.isNullOrEmpty()) {
                "回放" to ColorUtils.hexToColor("#FFA500") // 回放 - 橙色
            } else {
                "已结束" to ColorUtils.hexToColor("#CCCCCC") // 已结束 - 浅灰色
            }
        }
        // A null status and any unlisted code both fall back to the same unknown label in gray.
        null -> "未知" to Color.Gray
        else -> "未知" to Color.Gray
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(12.dp)
            )
            .clip(RoundedCornerShape(12.dp))
            .clickable {

                // The only thing passed to the detail screen is the room id, in a query argument.
                // The detail screen must load everything else by itself.
                navController.navigate("live_detail?liveRoomId=${room.id}")

            }
    ) {
        // 封面区域（16:9比例）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        ) {
            // 直播封面图
            Image(
                painter = if (!room.liveCover.isNullOrEmpty()) {
                    // The painter is chosen from the cover value, so a null or empty cover uses
                    // the local placeholder and never reaches Coil.
                    rememberAsyncImagePainter(room.liveCover)
                } else {
                    painterResource(id = R.drawable.placeholder) // 默认封面
                },
                contentDescription = room.liveName,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )



            // 播放状态标签（左上角）
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .background(
                        color = statusColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                // The Row places the optional dot to the left of the label, with both centered
                // vertically.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 如果是直播中，显示一个小白点
                    if (statusText == "直播中") {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(Color.White, CircleShape)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    Text(
                        text = statusText,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // 信息区域
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            // 直播名称
            Text(
                text = room.liveName ?: "未知直播间",
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // This gap stays even when no time line follows.
            Spacer(modifier = Modifier.height(8.dp))


            // 直播时间
            val timeText = if (!room.startTime.isNullOrEmpty()) {
                // The raw startTime string goes to DateUtils for display, and an empty result
                // leaves timeText empty.
                DateUtils.formatCreateTime(room.startTime)
            } else {
                ""
            }

            // 时间信息
            if (timeText.isNotEmpty()) {
                // The time line is omitted entirely, rather than drawn blank, when there is no
                // start time.
                Text(
                    text = timeText,
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }




        }
    }
}
