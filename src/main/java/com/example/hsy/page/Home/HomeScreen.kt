/*
 * Renders the app's home page: a red top bar, a strip of top-level channel tabs bound to a
 * swipeable pager, and a header for secondary plates. HomeScreen gets a HomeViewModel, collects
 * its platesState, and asks for the plate list once while that state is still null. It filters the
 * result into topPlates, which sets both the tab count and the page count. The tab row and
 * HorizontalPager share one pagerState, so tapping and swiping stay in step. PlateHeader chooses a
 * navigation id and shows either a title image or a name row.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.hsy.network.Plate
import com.example.hsy.network.SecondPlate
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.ComposeUtils
import com.example.hsy.viewmodel.HomeViewModel

/**
 * 板块标题：有标题图时显示图片，否则在 showName 为 true 时显示名称及“更多”入口
 */
@Composable
fun PlateHeader(plate: SecondPlate, controller: NavController?) {
    // A null, zero or negative relVideoPlateId falls back to plate.id.
    val navId = if ((plate.relVideoPlateId ?: 0) > 0) plate.relVideoPlateId else plate.id
    val titleImageUrl = plate.titleImageUrl
    // A URL with at least one non-whitespace character shows the image; otherwise the name row
    // appears only when showName is exactly true, so a null or false showName renders nothing.
    if (!titleImageUrl.isNullOrBlank()) {
        AsyncImage(
            model = titleImageUrl,
            contentDescription = plate.name,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 10.dp)
                .clickable {
                    // For example, relVideoPlateId 42 opens "news_topic_detail/42", and
                    // relVideoPlateId 0 opens the route with plate.id.
                    controller?.navigate("news_topic_detail/${navId}")
                },
            contentScale = ContentScale.FillWidth
        )
    } else if (plate.showName == true) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty Row used only as a 6×16 dp red bar with rounded corners; the 2 dp top
            // padding lowers it relative to the name text.
            Row(
                modifier = Modifier
                    .padding(top = 2.dp, end = 4.dp)
                    .width(6.dp)
                    .height(16.dp)
                    .background(
                        ColorUtils.hexToColor("#E60012"),
                        RoundedCornerShape(2.dp)
                    ),
                verticalAlignment = Alignment.Top
            ) { }

            Text(
                text = plate.name ?: "",
                color = ColorUtils.hexToColor("#000000"),
                fontSize = 16.sp
            )
            // Takes up the leftover width so the "更多>" link sits at the right end of the row.
            Spacer(Modifier.weight(1f))
            // A null or false showMore hides the link. When shown, it opens the same route as the
            // title image.
            if (plate.showMore == true) {
                Text(
                    text = "更多>",
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 4.dp)
                        .clickable {
                            controller?.navigate("news_topic_detail/${navId}")
                        },
                    color = ColorUtils.hexToColor("#999999"),
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * The top plates are those whose parentId, language and type, with null read as 0 or "", are 0,
 * "1" and "1". A plate with null parentId, language "1" and type "1" is kept; one with language
 * "2" is dropped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    controller: NavController? = null
) {
    // 获取状态栏高度
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the plate list
    // outlives recomposition and configuration changes.
    val homeViewModel: HomeViewModel = viewModel()
    // 观察列表变化，Compose 自动刷新
    val platesState = homeViewModel.platesState.collectAsState()
    // This scope is cancelled when HomeScreen leaves composition, ending any coroutine started in
    // it.
    val coroutineScope = rememberCoroutineScope()
    ComposeUtils.DarkStatusBarColor()
    // rememberSaveable keeps this flag through recreation, so the effect does not request the list
    // again after a rotation.
    val hasLoadedPlates = rememberSaveable { mutableStateOf(false) }
    // 页面进入时，若尚未加载过数据则获取频道列表
    LaunchedEffect(Unit) {
        // Both checks must pass: no earlier request from this screen, and no list already held by
        // the view model.
        if (!hasLoadedPlates.value) {
            if (platesState.value == null) {
                homeViewModel.getPlateList()
                // The flag is set right after getPlateList is called, whatever that call produces.
                hasLoadedPlates.value = true
            }
        }
    }
    // 顶端频道列表（根据 parentId == 0 && language == "1" && type == "1" 过滤）
    val topPlates: List<Plate> = platesState.value?.filter { plate ->
        (plate.parentId ?: 0) == 0 &&
                (plate.language ?: "") == "1" &&
                (plate.type ?: "") == "1"
    } ?: emptyList()
    Scaffold(
        topBar = {
            // 渲染顶部栏标题
            CenterAlignedTopAppBar(
                title = {
                    homeScreenTitle(
                        controller = controller
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ColorUtils.hexToColor("#D81E06"),  // 背景色
                    titleContentColor = Color.White  // 标题颜色
                )
            )
        }
    ) { innerPadding ->
        // 顶部栏下方的红色背景条
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = innerPadding.calculateTopPadding())
                .height(48.dp)
                .background(ColorUtils.hexToColor("#E60012"))
        )
        // The top padding subtracts the status bar height. With an 88 dp inner padding and a 24 dp
        // status bar, the Column starts at 64 dp while the red strip starts at 88 dp.
        Column(
            modifier = modifier.padding(top = innerPadding.calculateTopPadding() - statusBarHeight)
        ) {
            // SecondaryScrollableTabRow 顶端频道列表与每页内容绑定
            val totalPagesCount = topPlates.size.coerceAtLeast(1)
            // totalPagesCount is at least 1. With no plates the pager still has one page, and page
            // 0 is passed with an empty topPlates; with 5 plates it has 5 pages.
            val pagerState = rememberPagerState(
                pageCount = { totalPagesCount }
            )
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // selectedTabIndex follows pagerState.currentPage, so swiping the pager moves the
                // highlighted tab. divider = {} draws no line under the tabs.
                SecondaryScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier=Modifier.weight(1f).clip(
                        RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                    ),
                    containerColor = Color.White,
                    edgePadding = 0.dp,
                    indicator = {
                        tabIndicator(pagerState)
                    },
                    divider = {}
                ) {
                    // The tabs get the same pagerState and the composition-scoped coroutineScope
                    // used by the pager below.
                    TopPlateTabsContent(topPlates, pagerState, coroutineScope)
                }
            }

            // 左右滑动内容页
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f)
            ) { page ->
                HomeScreenPagerContent(topPlates, homeViewModel, controller, page)
            }
        }
    }
}

@Preview
@Composable
fun HomeScreenPreview() {
    // Called with the default modifier and a null controller, so every navigate call in
    // PlateHeader is skipped.
    HsyTheme {
        HomeScreen()
    }
}
