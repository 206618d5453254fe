/*
 * Same layout and behaviour as LazyErrorItem: a red error message with a fixed fallback when the
 * state holds null, then a retry button that calls refresh on the view model for the plate id.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.hsy.viewmodel.NewsTopicDetailViewModel

@Composable
fun StaggeredErrorItem(
    plateId: Int?,
    vm: NewsTopicDetailViewModel,
    errorState: State<String?>
    ) {
    // Arrangement.Center only has a visible effect when the column gets more height than its
    // content needs; fillMaxWidth leaves the height wrapped, so the horizontal centring is what
    // normally shows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = errorState.value ?: "加载失败",
            modifier = Modifier.padding(bottom = 8.dp),
            color = Color.Red
        )
        Button(
            onClick = {
                if (plateId != null) {
                    vm.refresh(plateId)
                }
            }
        ) {
            Text("重试")
        }
    }
}
