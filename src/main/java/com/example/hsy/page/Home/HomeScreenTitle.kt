/*
 * Supplies two parts of the home top bar: the title row with the app icon and a search pill, and
 * the red indicator under the channel tabs. Tapping the pill navigates to the search route; with a
 * null controller the tap does nothing, so the row can be drawn without navigation. The indicator
 * is offset by pagerState.currentPage, so it moves tab by tab as the current page changes and does
 * not follow the drag offset.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.util.ColorUtils

// 顶部栏标题：图标与搜索入口
@Composable
fun homeScreenTitle(controller: NavController?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.hsy_icon), contentDescription = null, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the pill take the row's remaining width after the icon. The modifier
        // order clips and tints first and makes the rounded area clickable before the inner
        // padding, so the padding is part of the touch target.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White.copy(alpha = 0.25f))
                .clickable { controller?.navigate("search") }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painterResource(R.drawable.search_icon), contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("搜索", fontSize = 14.sp)
        }
    }
}

// 频道下方的指示条，跟随 pager 当前页
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TabIndicatorScope.tabIndicator(pagerState: PagerState) {
    TabRowDefaults.SecondaryIndicator(
        modifier = Modifier.tabIndicatorOffset(pagerState.currentPage),
        color = ColorUtils.hexToColor("#E60012")
    )
}
