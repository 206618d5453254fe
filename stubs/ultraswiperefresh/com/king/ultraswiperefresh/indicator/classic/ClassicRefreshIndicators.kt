// A stand-in for the UltraSwipeRefresh library's classic indicators (com.king.ultraswiperefresh.indicator.classic).
package com.king.ultraswiperefresh.indicator.classic

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.king.ultraswiperefresh.UltraSwipeRefreshState

/** The header: an arrow (turned once the pull passes the threshold) or a spinner, and its text. */
@Composable
fun ClassicRefreshHeader(state: UltraSwipeRefreshState, modifier: Modifier = Modifier) {
    val release = state.headerFraction >= 1f
    val text = when {
        state.isRefreshing -> R.string.usr_refreshing
        release -> R.string.usr_release_to_refresh
        else -> R.string.usr_pull_down_to_refresh
    }
    ClassicIndicator(state.isRefreshing, if (release) 180f else 0f, text, modifier)
}

/** The footer: a spinner while loading, else the pull-up hint. */
@Composable
fun ClassicRefreshFooter(state: UltraSwipeRefreshState, modifier: Modifier = Modifier) {
    ClassicIndicator(state.isLoading, 180f, if (state.isLoading) R.string.usr_loading else R.string.usr_pull_up_to_load, modifier)
}

@Composable
private fun ClassicIndicator(busy: Boolean, arrowRotation: Float, text: Int, modifier: Modifier) {
    Row(
        modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (busy) {
            CircularProgressIndicator(Modifier.size(18.dp), color = Color.Gray, strokeWidth = 2.dp)
        } else {
            Image(painterResource(R.drawable.usr_classic_arrow), null, Modifier.size(18.dp).rotate(arrowRotation))
        }
        Spacer(Modifier.width(8.dp))
        Text(stringResource(text), color = Color.Gray, fontSize = 14.sp)
    }
}
