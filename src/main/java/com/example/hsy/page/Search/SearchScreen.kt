/*
 * Builds the search page: a rounded query bar, a list of recent queries kept in SharedPreferences,
 * and a two-tab result area. A query sent from the keyboard or the red button goes through
 * performSearch. That call hides the history, shows the results, jumps to the first tab and
 * refreshes SearchInfoModel with type "1". The query is then moved to the front of the history,
 * which is stored as Gson JSON. The second tab runs its own SearchVideoModel with type "2" and
 * shows video results as WaterfallItem cards, which navigate to the "video_play" route. All UI
 * state is Compose MutableState created in SearchScreen and passed down by reference, so the
 * helper functions change it in place.
 */
package com.example.hsy.page.Search

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import com.example.hsy.R
import com.example.hsy.network.infoRespVOS
import com.example.hsy.page.findActivity
import com.example.hsy.util.ColorUtils.hexToColor
import com.example.hsy.viewmodel.SearchModel.SearchInfoModel
import com.example.hsy.viewmodel.SearchModel.SearchVideoModel
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch

// 执行搜索的辅助函数
fun performSearch(
    query: String, 
    isHistoryVisible: MutableState<Boolean>, 
    selectedTabIndex: MutableState<Int>, 
    isContentVisible: MutableState<Boolean>,
    searchVm: SearchInfoModel
) {
    // Takes the state holders rather than plain values so it can flip the screen's own state. Only
    // the info model is refreshed here. The video tab starts its own request when it is shown, and
    // resetting the tab to 0 takes it out of composition.
    android.util.Log.d("SearchScreen", "执行搜索，查询内容: $query")
    
    // 隐藏搜索历史
    isHistoryVisible.value = false
    
    // 显示内容区域
    isContentVisible.value = true
    
    // 切回第一个Tab
    selectedTabIndex.value = 0
    
    // 刷新搜索数据
    searchVm.refresh(query, "1")
}

// 定义扩展函数将infoRespVO转换为WaterfallItem
fun infoRespVOS.toWaterfallItem(): WaterfallItem {
    // 根据id得到0.8到1.4之间的比例，确保有足够的长短高度差异
    val ratio = 0.8f + (this.id % 5) * 0.15f  // 0.8-1.4的范围，有5种不同的高度
    
    // The ratio follows this formula: 0.8 + (id % 5) * 0.15. For id 7 that is 7 % 5 = 2, giving
    // 0.8 + 0.30 = 1.1. Non-negative ids give one of five values from 0.8 to 1.4. A negative id
    // gives a negative remainder, for example -1 gives 0.65. The source record is kept in
    // originalData.
    return WaterfallItem(
        id = this.id,
        videoId = this.videoId,
        imageUrl = this.titleUrl,
        title = this.title,
        heightFactor = ratio,
        originalData = this // 原始视频数据引用
    )
}
/**
 * Screen entry point. The history, visibility, text and tab state live here with remember, so they
 * last only while this composable stays in composition. TabContent receives the same searchVm and
 * the live searchText holder.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun SearchScreen(navController: NavHostController) {
    // This comes from the surrounding ViewModelStoreOwner, so recompositions get the same
    // instance. The search actions and the info tab share this one object.
    val searchVm = viewModel<SearchInfoModel>()

    // 获取键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current
    // This view is the key of the LaunchedEffect below, so the status-bar and history setup runs
    // once per view rather than on every recomposition.
    val view = LocalView.current

    // 搜索相关状态
    val isHistoryVisible = remember { mutableStateOf(true) } // 控制搜索历史的显示/隐藏
    // This starts false, so no tabs or results appear until the first performSearch call sets it
    // to true.
    val isContentVisible = remember { mutableStateOf(false) } // 控制搜索内容的显示/隐藏
    // This holds the live text of the field. Search actions, pull-to-refresh, load-more and the
    // video tab's effect all read the current value, not the last submitted query.
    val searchText = remember { mutableStateOf("") } // 保存搜索文本
    // 保存搜索历史，初始为空列表
    val searchHistory = remember { mutableStateOf<List<String>>(emptyList()) }

    // 搜索结果标签
    val tabs = listOf("资讯", "音视频")
    // Index 0 is the info tab and index 1 is the video tab. TabContent draws nothing for any other
    // value.
    val selectedTabIndex = remember { mutableStateOf(0) }
    
    // 获取Context和SharedPreferences实例，用于持久化存储搜索历史
    val context = LocalView.current.context
    // The prefs object is remembered without keys, so it is fetched once per composition. Every
    // history read and write uses the private "search_prefs" file.
    val sharedPreferences = remember { 
        context.getSharedPreferences("search_prefs", android.content.Context.MODE_PRIVATE) 
    }

    // 设置浅色状态栏，并从SharedPreferences加载搜索历史
    LaunchedEffect(view) {
        // The activity lookup can yield null, and in that case the status-bar change is skipped.
        // The history is still loaded.
        val activity = view.context.findActivity()
        // Setting isAppearanceLightStatusBars to true asks for dark status-bar icons, to suit the
        // light gradient behind the top bar.
        activity?.window?.let { window ->
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
        }
        // The history is loaded after the first composition, so the history block can appear one
        // frame after the rest of the screen.
        loadSearchHistory(sharedPreferences, searchHistory)
    }

    // In the top bar's gradient, an end offset of Float.POSITIVE_INFINITY tells Compose to use the
    // bottom edge of the drawing area. The two colors therefore run from the top of the bar to its
    // bottom.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                modifier = Modifier.background(
                    brush = Brush.linearGradient(
                        colors = listOf(hexToColor("#F6E1E1"),hexToColor("#F5F5F5")), // 纵向渐变
                        start = Offset(0f, 0f), // 渐变起点，顶部
                        end = Offset(0f, Float.POSITIVE_INFINITY), // 渐变终点，底部
                        tileMode = TileMode.Clamp
                    )
                ),
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        // Only navigateUp is called. No search state is cleared before leaving.
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = hexToColor("#666666") // 设置为深灰色
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent // 背景透明，以显示后面的渐变背景

                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize() // 填满父布局的大小
                .padding(paddingValues) // 内边距，值为paddingValues
        ) {
            // 搜索栏
            Row(
                modifier = Modifier
                    .padding(top = 16.dp) // 上方间距16dp
                    .padding(horizontal = 16.dp) // 水平间距为16dp
                    .fillMaxWidth() // 填满父布局的宽度
                    .height(54.dp) // 设置高度为54dp
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(50)
                    )
                    .border(
                        width = 1.5.dp,
                        color = hexToColor("#FB3C3C"),
                        shape = RoundedCornerShape(50)
                    ),
                verticalAlignment = Alignment.CenterVertically // 垂直居中对齐
            ) {
                // This is a decorative icon with no content description, so accessibility services
                // skip it.
                Image(
                    painter = painterResource(id = R.drawable.search_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp) // 左边距12dp
                        .size(20.dp),  // 设置图标大小为20dp
                    contentScale = ContentScale.Fit // 图像缩放模式为Fit
                )
                
                // 输入框颜色
                val textFieldColors = TextFieldDefaults.colors(
                    focusedTextColor = hexToColor("#999999"),        // 焦点状态下文本颜色
                    unfocusedTextColor = hexToColor("#999999"),      // 非焦点状态下文本颜色
                    focusedContainerColor = Color.Transparent, // 焦点状态下背景色：透明
                    unfocusedContainerColor = Color.Transparent, // 非焦点状态下背景色：透明
                    disabledContainerColor = Color.Transparent, // 禁用状态下的背景色：透明
                    cursorColor = hexToColor("#999999"),             // 光标颜色
                    focusedIndicatorColor = Color.Transparent, // 焦点状态下指示器颜色为透明
                    unfocusedIndicatorColor = Color.Transparent // 非焦点状态下指示器颜色为透明
                )
                // 搜索输入框
                TextField(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("请输入搜索内容", color = hexToColor("#999999")) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), // 设置键盘操作为搜索
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            // 当点击搜索时执行搜索
                            if (searchText.value.isNotEmpty()) {
                                // Only an empty string is blocked; a query of spaces still goes
                                // through. The search runs before the history update, and both get
                                // the same text.
                                performSearch(
                                    query = searchText.value,
                                    isHistoryVisible = isHistoryVisible,
                                    selectedTabIndex = selectedTabIndex,
                                    isContentVisible = isContentVisible,
                                    searchVm = searchVm
                                )
                                // This moves the query to the front of the history even if it was
                                // already listed.
                                saveSearchHistory(searchHistory, sharedPreferences, searchText.value)
                                // The keyboard is hidden only on this IME path. The button's
                                // onClick below does not hide it.
                                keyboardController?.hide()
                            }
                        }
                    ),
                    singleLine = true,
                    colors = textFieldColors
                )

                // 搜索按钮
                Button(
                    onClick = {
                        // 防止空搜索
                        if (searchText.value.isNotEmpty()) {
                            // 执行搜索
                            performSearch(
                                query = searchText.value,
                                isHistoryVisible = isHistoryVisible,
                                selectedTabIndex = selectedTabIndex,
                                isContentVisible = isContentVisible,
                                searchVm = searchVm
                            )
                            // 保存搜索历史
                            saveSearchHistory(searchHistory, sharedPreferences, searchText.value)
                        }
                    },
                    modifier = Modifier
                        .padding(vertical = 3.dp, horizontal = 0.dp) // 设置垂直边距为3dp，水平边距为0
                        .padding(end = 8.dp), // 右边距8dp
                    shape = RoundedCornerShape(50), // 圆角为50%的形状
                    colors = ButtonDefaults.buttonColors( // 按钮颜色
                        containerColor = Color.Red, // 红色
                        contentColor = Color.White // 白色内容
                    ),
                    content = {
                        Text(
                            text = "搜索",
                            fontSize = 14.sp
                        )
                    }
                )
            }

            // 展示搜索历史记录
            if (searchHistory.value.isNotEmpty() && isHistoryVisible.value) {
                // This shows only while the list is non-empty and isHistoryVisible is true. In the
                // shown code, only performSearch writes that flag, and it only ever sets it false.
                // After the first search the block stays hidden for the life of this composition.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 16.dp)
                ) {
                    // The title sits at the left and the clear action at the right, because
                    // SpaceBetween pushes the two texts to opposite ends.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This is a static section heading with no click behaviour.
                        Text(
                            text = "搜索历史",
                            color = hexToColor("#333333"),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // This is the clickable clear action. It sits beside the heading, so it
                        // disappears together with the rest of the history block.
                        Text(
                            text = "清除",
                            modifier = Modifier.clickable {
                                // This empties both the in-memory list and the stored JSON.
                                // Because the list becomes empty, the whole history block leaves
                                // composition on the next frame.
                                clearSearchHistory(searchHistory, sharedPreferences)
                            },
                            color = hexToColor("#999999"),
                            fontSize = 14.sp
                        )
                    }

                    // FlowRow wraps the chips onto new lines when they exceed the width, with 8dp
                    // gaps in both directions.
                    FlowRow(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The chips follow the list order, which saveSearchHistory keeps newest
                        // first.
                        searchHistory.value.forEach { historyText ->
                            Card(
                                modifier = Modifier
                                    .clickable {
                                        // The text field is filled first, so later refresh,
                                        // load-more and video-tab requests use this history entry.
                                        // The click does not call saveSearchHistory, so the entry
                                        // keeps its place in the list.
                                        searchText.value = historyText
                                        // 执行搜索并隐藏搜索历史
                                        performSearch(
                                            query = historyText,
                                            isHistoryVisible = isHistoryVisible,
                                            selectedTabIndex = selectedTabIndex,
                                            isContentVisible = isContentVisible,
                                            searchVm = searchVm
                                        )
                                        // 隐藏键盘
                                        keyboardController?.hide()
                                        // 点击历史记录时不更新历史顺序
                                    }
                                    .padding(end = 4.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color.White
                                ),
                                border = androidx.compose.foundation.BorderStroke(1.dp, hexToColor("#D3D3D3")),
                                elevation = CardDefaults.cardElevation(1.dp)
                            ) {
                                // The chip shows the stored query exactly as saved, with no
                                // trimming.
                                Text(
                                    text = historyText,
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                    fontSize = 14.sp,
                                    color = hexToColor("#999999") // 设置为灰色文字
                                )
                            }
                        }
                    }
                }
            }

            // 显示一些搜索结果或内容
            if (isContentVisible.value) {
                // The tab row and results exist only after a search has set isContentVisible to
                // true. The tab row draws no divider.
                SecondaryScrollableTabRow(
                    selectedTabIndex = selectedTabIndex.value,
                    modifier = Modifier.padding(top = 8.dp),
                    containerColor = Color.Transparent, // 设置背景为透明
                    contentColor = hexToColor("#333333"), // 选中内容色
                    edgePadding = 0.dp,
                    indicator = {
                        Box(
                            modifier = Modifier
                                .tabIndicatorOffset(selectedTabIndex.value, matchContentSize = false)
                                .height(2.5.dp)
                                .fillMaxWidth()
                                .background(Color.Red, RoundedCornerShape(50.dp))
                        )
                    },
                    divider = {}
                ) {
                    // Tab positions match the tabs list: "资讯" is index 0 and "音视频" is index 1.
                    // Clicking a tab only writes the index, and TabContent reacts to the new
                    // value.
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTabIndex.value == index,
                            onClick = {
                                selectedTabIndex.value = index
                            },
                            text = { Text(text = title,fontWeight = FontWeight.Bold,) }
                        )
                    }
                }

                // 搜索结果内容区域
                TabContent(
                    selectedTabIndex = selectedTabIndex.value,
                    searchText = searchText,
                    searchVm = searchVm,
                    navController = navController
                )
            }
        }
    }
}

// 加载搜索历史
private fun loadSearchHistory(
    sharedPreferences: android.content.SharedPreferences,
    searchHistory: MutableState<List<String>>
) {
    // A new Gson instance is made on each call. It is used only in this function.
    val gson = com.google.gson.Gson()
    // When no history has been saved yet, the "[]" default parses to an empty list.
    val historyJson = sharedPreferences.getString("search_history", "[]")
    
    // The anonymous TypeToken subclass keeps the List<String> generic type at runtime, so Gson can
    // build a typed list.
    val type = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
    // The JSON must be an array of strings, which is the shape saveHistoryToPrefs writes.
    val history = gson.fromJson<List<String>>(historyJson, type)
    // Replacing the state value recomposes SearchScreen, which can reveal the history block.
    searchHistory.value = history
    // The logged count is the size of the parsed list.
    android.util.Log.d("SearchScreen", "已加载搜索历史记录，共${history.size}条")
}

// 保存搜索历史到SharedPreferences
private fun saveHistoryToPrefs(sharedPreferences: android.content.SharedPreferences, history: List<String>) {
    // This writes the full list each time as one JSON string under the "search_history" key that
    // loadSearchHistory reads.
    val gson = com.google.gson.Gson()
    // An empty list serialises to "[]", which matches the default used when loading.
    val historyJson = gson.toJson(history)
    // apply() commits to memory at once and writes to disk in the background. A later load in the
    // same process sees the new value.
    sharedPreferences.edit().putString("search_history", historyJson).apply()
}

// 保存或更新搜索历史
private fun saveSearchHistory(
    searchHistory: MutableState<List<String>>,
    sharedPreferences: android.content.SharedPreferences,
    query: String
) {
    // This repeats the caller's empty check, so any other caller also cannot store an empty query.
    if (query.isNotEmpty()) {
        // 检查是否已存在相同查询，如果存在则移除
        val updatedHistory = mutableListOf(query)
        // Copies of the query elsewhere in the list are dropped, which moves it to the front. For
        // example, [b, a, c] with query "a" becomes [a, b, c].
        updatedHistory.addAll(searchHistory.value.filter { it != query })
        
        // 限制历史记录最多10条
        val trimmedHistory = updatedHistory.take(10)
        // With take(10), the list keeps the newest ten entries. When ten are already stored, a new
        // query drops the last, oldest one.
        searchHistory.value = trimmedHistory
        
        // 保存到SharedPreferences
        saveHistoryToPrefs(sharedPreferences, trimmedHistory)
        // The state is updated before the prefs write, so the UI does not wait on storage.
        android.util.Log.d("SearchScreen", "搜索历史已保存: $query")
    }
}

// 清空搜索历史
private fun clearSearchHistory(
    searchHistory: MutableState<List<String>>,
    sharedPreferences: android.content.SharedPreferences
) {
    // An empty list makes the history block's visibility condition false.
    searchHistory.value = emptyList()
    // This stores "[]", so the next load also gives an empty history.
    saveHistoryToPrefs(sharedPreferences, emptyList())
    // This is a log line only. It does not depend on whether the disk write has finished.
    android.util.Log.d("SearchScreen", "搜索历史已清空")
}

/**
 * This renders the body of the selected tab. It collects the state flows of both view models on
 * every call, whichever tab is active. Only the branch matching selectedTabIndex adds widgets.
 */
@Composable
fun TabContent(
    selectedTabIndex: Int,
    searchText: MutableState<String>,
    searchVm: SearchInfoModel,
    navController: NavHostController
) {
    // The content is centred both ways, so short states such as loading or empty sit in the middle
    // of the area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This looks up the current view, but nothing later in this function reads it.
        val view = LocalView.current
        // Because this view model is fetched here, not in SearchScreen, performSearch cannot reach
        // it. The video tab must start its own requests.
        val videoModel = viewModel<SearchVideoModel>()
        // 从视频模型获取状态
        val videoItems = videoModel.videoItemsState.collectAsState()
        // The video loading state is collected here, but the grid below does not read it.
        val videoLoading = videoModel.loadingState.collectAsState()
        // The video error state is collected here, but the grid below does not read it.
        val videoError = videoModel.errorState.collectAsState()
        // The video refresh flag is collected here, but the grid below does not read it.
        val videoRefreshing = videoModel.isRefreshing.collectAsState()
        // The video load-more flag is collected here, but the grid below does not read it.
        val videoLoadingMore = videoModel.isLoadingMore.collectAsState()
        // The video has-more flag is collected here, but the grid below does not read it.
        val videoHasMore = videoModel.hasMore.collectAsState()
        // The grid state is created outside the when block, so the video grid keeps its scroll
        // position when the user switches tabs.
        val videoGridState = androidx.compose.foundation.lazy.grid.rememberLazyGridState()
        
        // 将视频数据转换为WaterfallItem
        val videoWaterfallItems = videoItems.value.map { it.toWaterfallItem() }

        // This is passed whole to InformationView so that it can observe changes itself.
        val items = searchVm.itemsState.collectAsState()
        // The refresh flag feeds both the swipe widget and the rule that hides the full-screen
        // loader during a pull.
        val refreshing = searchVm.isRefreshing.collectAsState()
        // This flag gates further load-more calls and chooses the footer item.
        val loadingMore = searchVm.isLoadingMore.collectAsState()
        // When false, the swipe control's load-more is turned off and the end-of-list footer
        // shows.
        val hasMore = searchVm.hasMore.collectAsState()
        // This marks the first load, and together with error it decides the empty-result view.
        val loading = searchVm.loadingState.collectAsState()
        // Only a null error allows the empty-result view, so a failed request does not show as "no
        // results".
        val error = searchVm.errorState.collectAsState()
        // 根据选中的标签显示不同内容
        when (selectedTabIndex) {
            // Everything declared in this branch is recreated each time the user returns to the
            // tab.
            0 -> { // 第一个 Tab
                // This state is driven from the view model by the effect below, not kept in step
                // with it by the widget itself.
                val refreshState = rememberUltraSwipeRefreshState()
                // The scope is tied to this branch, so a launched refresh or load-more is
                // cancelled when the branch leaves composition.
                val coroutineScope = rememberCoroutineScope()
                // This list state is created here, but it is not passed to the LazyColumn below.
                val listState = androidx.compose.foundation.lazy.rememberLazyListState()
                
                // 无更多数据时禁用上拉加载
                val loadMoreEnabled = hasMore.value && !loadingMore.value
                // 同步刷新与加载更多状态到下拉控件
                LaunchedEffect(refreshing.value, loadingMore.value) {
                    // The effect is keyed on both flags, so either change copies both into the
                    // widget. That keeps its header spinner matching the view model.
                    refreshState.isRefreshing = refreshing.value
                    // This shows or hides the swipe control's footer spinner during paging.
                    refreshState.isLoading = loadingMore.value
                }

                // Gestures only start work in a coroutine. The spinners follow the view-model
                // flags through the effect above.
                UltraSwipeRefresh(
                    state = refreshState,
                    onRefresh = { 
                        coroutineScope.launch { 
                            // This receives the text state holder itself, not a snapshot of the
                            // text.
                            refreshSearchEffect(searchVm, searchText)
                        } 
                    },
                    onLoadMore = {
                        // 明确检查是否可以加载更多
                        if (hasMore.value && !loadingMore.value) {
                            // The flags are checked again when the callback runs, because they may
                            // have changed since loadMoreEnabled was last computed.
                            coroutineScope.launch { 
                                // This gets the same live text holder as the refresh call.
                                loadMoreEffect(searchVm, searchText)
                            }
                        }
                    },
                    loadMoreEnabled = loadMoreEnabled,
                    headerIndicator = { RefreshView() },
                    footerIndicator = { LoadMoreView() }
                ) {
                    // This is a single-column list of stacked status items, with all results drawn
                    // inside one InformationView item.
                    androidx.compose.foundation.lazy.LazyColumn(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // 搜索状态指示 - 只在初次加载时显示加载动画
                        if (loading.value && !refreshing.value && !loadingMore.value) {
                            // The full-screen loader appears only when neither a pull-to-refresh
                            // nor paging is running. During those, the existing list stays
                            // visible.
                            item { LoadingIndicator() }
                        } else {
                            // This item is added even when the list is empty, so the empty-result
                            // view below appears under it.
                            item { InformationView(items,navController) }
                        }
                        
                        // 显示无搜索结果状态
                        if (items.value.isEmpty() && !loading.value && error.value == null) {
                            // For example, if the request has finished with no rows and no error,
                            // this shows the search-style empty view.
                            item { ErrorView(isSearchView = true) }
                        }
                        
                        // 底部加载更多指示器 - 仅显示状态，不触发加载.
                        if (loadingMore.value && items.value.isNotEmpty()) {
                            // This is the in-list paging marker. It needs items to exist, so an
                            // empty first page shows none.
                            item { LoadMoreView() }
                        } else if (!hasMore.value && items.value.isNotEmpty()) {
                            // This end marker is reached only when no paging is running and there
                            // are rows to follow.
                            item { NoMoreDataView() }
                        }
                    }
                }
            }

            // This branch drives its own requests, because performSearch only refreshes the info
            // model.
            1 -> { // 第二个 Tab
                // 触发视频搜索 - 进入音视频Tab或搜索文本变化时执行
                androidx.compose.runtime.LaunchedEffect(searchText.value) {
                    // The effect runs when the tab is entered and again on every change to the
                    // text field while it is shown. Each non-empty value triggers a refresh.
                    if (searchText.value.isNotEmpty()) {
                        // The type "2" selects the video search, compared with "1" used for the
                        // info tab.
                        videoModel.refresh(searchText.value, type = "2")
                    }
                }
                // 滑到底部时加载下一页
                LaunchedEffect(videoGridState.canScrollForward, videoWaterfallItems.size) {
                    // For example, a first page that fits on screen cannot scroll forward, so a
                    // second page is requested at once. When the item count changes, the effect
                    // checks again.
                    if (!videoGridState.canScrollForward && videoWaterfallItems.isNotEmpty()) {
                        // This uses the current field text with the same type "2" as the refresh
                        // call.
                        videoModel.loadMore(searchText.value, "2")
                    }
                }
                
                // 使用LazyVerticalGrid实现双列布局
                androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                    columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(2), // 固定两列
                    modifier = Modifier.fillMaxSize(),
                    state = videoGridState,
                    contentPadding = PaddingValues(
                        start = 8.dp,
                        end = 8.dp,
                        top = 8.dp,
                        bottom = 80.dp // 底部留白
                    ),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // 搜索结果项
                    items(videoWaterfallItems.size) { index ->
                        val item = videoWaterfallItems[index]

                        // Each cell gets the mapped item and the navigator. Its click sends the
                        // user to the playback route.
                        WaterfallItemComponent(
                            item = item,
                            navController = navController
                        )
                    }
                    
                    // 空结果提示
                    if (videoWaterfallItems.isEmpty()) {
                        // The span covers maxLineSpan, both columns, so the message is not
                        // squeezed into one cell. It also shows before the first page arrives,
                        // since loading is not checked.
                        item(span = { androidx.compose.foundation.lazy.grid.GridItemSpan(maxLineSpan) }) {
                            // This uses the same empty view as the info tab.
                            ErrorView(isSearchView = true)
                        }
                    }
                }
            }
        }
    }
}
/**
 * 瀑布流中的单个项组件

 */
@Composable
fun WaterfallItemComponent(
    item: WaterfallItem,
    navController: NavHostController
) {
    // 直接展示图片卡片
    val shape = RoundedCornerShape(8.dp)
    
    // The clickable sits on the Surface, so the whole card, image and title alike, triggers
    // navigation. Role.Button tells accessibility services it is a button.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Button,
            ) {
                // 点击时记录日志并跳转到视频播放页面
                Log.d("WaterfallItemComponent", "点击了视频: ${item.id}")
                // 导航到视频播放页面
                val imageUrl = item.imageUrl
                // A null image URL becomes an empty string before encoding. URLEncoder uses form
                // encoding, so spaces become "+" and "&" becomes "%26", which keeps the value from
                // splitting the query.
                val encodedImageUrl = URLEncoder.encode(imageUrl ?: "", StandardCharsets.UTF_8.toString())
                // The title is encoded the same way, so "a b&c" becomes "a+b%26c".
                val encodedTitle = URLEncoder.encode(item.title, StandardCharsets.UTF_8.toString())
                // The id and videoId go into the route unencoded. The parameter names must match
                // the "video_play" destination's arguments.
                navController.navigate("video_play?id=${item.id}&videoId=${item.videoId}&imageUrl=$encodedImageUrl&title=$encodedTitle")
            },
        shape = shape,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp
    ) {
        // The image is stacked above the title.
        Column {
            // This uses a fixed 170dp height and cropping, so every cell image is the same size.
            // Only the top corners are clipped, to match the card's 8dp shape.
            Image(
                painter = rememberAsyncImagePainter(item.imageUrl),
                contentDescription = item.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)),
                contentScale = ContentScale.Crop
            )
            
            // The text is limited to two centred lines, with an ellipsis, so long titles do not
            // make one cell taller than its neighbour.
            Text(
                text = item.title,
                modifier = Modifier.padding(8.dp).fillMaxWidth(),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
