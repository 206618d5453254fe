package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ColorUtils
import com.example.hsy.viewmodel.NewsTopicDetailViewModel

/**
 * Renders one topic's feed in one of two layouts chosen by styleIdState. Loading, error, content
 * and footer states are resolved from the passed State values on every recomposition.
 */
@Composable
private fun NewsTopicDetailListContent(
    styleIdState: State<Int?>,
    loadingState: State<Boolean>,
    isRefreshingState: State<Boolean>,
    isLoadingMoreState: State<Boolean>,
    errorState: State<String?>,
    itemsState: State<List<infoRespVOS>>,
    hasMoreState: State<Boolean>,
    plateId: Int?,
    navController: NavController,
    vm: NewsTopicDetailViewModel
) {
    val bg = Modifier
        .fillMaxSize()
        .background(ColorUtils.hexToColor("#F6F6F6"))

    // Style 101 shows the topic as a two-column image feed; every other style uses a plain list.
    if (styleIdState.value == 101) {
        val cells = StaggeredGridCells.Fixed(2)
        val contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 80.dp)
        LazyVerticalStaggeredGrid(
            columns = cells,
            modifier = bg,
            contentPadding = contentPadding,
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                // The full-screen loading card appears only for a first load. During refresh or
                // load-more, the existing items stay visible instead.
                loadingState.value && !isRefreshingState.value && !isLoadingMoreState.value -> {
                    item { TopicLoadingCard() }
                }
                // Loading is checked first, so it wins over an error. An error raised while
                // refreshing is not shown, and the current list is kept.
                errorState.value != null && !isRefreshingState.value -> {
                    item {
                        // For example, plateId 5 gives "板块ID：5", and a null plateId falls back to
                        // "新分类".
                        TopicErrorCard(dynamicTitle = plateId?.let { "板块ID：$it" } ?: "新分类") {
                            // Retry reloads with the same plateId, which may be null.
                            vm.initAndLoad(plateId)
                        }
                    }
                }
                else -> {
                    // The list is read once so that size and indexing come from the same snapshot.
                    val current = itemsState.value
                    items(current.size) { idx ->
                        val item = current[idx]
                        // Null infoIds yields no images. Entries without picUrl are dropped, and
                        // at most 6 URLs are kept.
                        val images = item.infoIds.orEmpty().mapNotNull { it.picUrl }.take(6)
                        val title = item.title.orEmpty().ifBlank { "暂无标题" }
                        val videoUrl = item.videoUrl.orEmpty()
                        val audioUrl = item.audioUrl.orEmpty()
                        // The media flag depends only on partId, not on whether a video or audio
                        // URL is present.
                        val hasMedia = item.partId != null
                        val avatarUrl = item.plateImage.orEmpty()

                        com.example.hsy.page.Home.NewsTopicImageFeedCard(
                            avatarUrl = avatarUrl,
                            authorName = item.employeeName.orEmpty().ifBlank { "官方账号" },
                            title = title,
                            images = images,
                            videoUrl = videoUrl,
                            audioOrVoiceUrl = audioUrl,
                            pitId = item.pitId,
                            hasMedia = hasMedia,
                        ) {
                            navController.navigate(com.example.hsy.navigation.Page.NewsItemDetail(item.id))
                        }
                        // This adds to verticalItemSpacing, so cards sit 8 + 8 = 16dp apart.
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    val hit = itemsState.value.isEmpty()
                    // Inside this branch, loading can still be true during a refresh or load-more.
                    // The empty tip waits for both to finish.
                    if (hit && !loadingState.value && errorState.value == null) {
                        item { TopicEmptyTip() }
                    }
                }
            }

            when {
                // Footers appear only under a non-empty list. The load-more hint takes precedence
                // over the end-of-list hint.
                isLoadingMoreState.value && !itemsState.value.isEmpty() -> {
                    item { LoadMoreHint() }
                }
                !hasMoreState.value && !itemsState.value.isEmpty() && !isLoadingMoreState.value -> {
                    item { NoMoreHint() }
                }
            }
        }
    } else {
        LazyColumn(modifier = bg) {
            when {
                loadingState.value && !isRefreshingState.value && !isLoadingMoreState.value -> {
                    item { TopicLoadingCard() }
                }
                errorState.value != null && !isRefreshingState.value -> {
                    item { TopicErrorCard(dynamicTitle = plateId?.let { "板块ID：$it" } ?: "新分类") { vm.initAndLoad(plateId) } }
                }
                else -> {
                    // The whole section is a single lazy item, so all of its rows compose
                    // together.
                    item {
                        ListSection(title = "新闻列表", items = itemsState.value) { clicked -> navController.navigate(com.example.hsy.navigation.Page.NewsItemDetail(clicked.id)) }
                        val hit = itemsState.value.isEmpty()
                        if (hit && !loadingState.value && errorState.value == null) {
                            TopicEmptyTip()
                        }
                    }
                }
            }

            when {
                isLoadingMoreState.value && !itemsState.value.isEmpty() -> {
                    item { LoadMoreHint() }
                }
                !hasMoreState.value && !itemsState.value.isEmpty() && !isLoadingMoreState.value -> {
                    item { NoMoreHint() }
                }
            }
        }
    }
}
