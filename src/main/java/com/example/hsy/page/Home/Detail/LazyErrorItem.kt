/*
 * Shows an error message in red above a retry button, centred in a full-width column with 32 dp
 * padding; pressing the button calls refresh on the view model with the plate id it was given.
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
fun LazyErrorItem(
    plateId: Int?,
    vm: NewsTopicDetailViewModel,
    errorState: State<String?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Reading errorState.value during composition makes this item recompose when the message
        // changes; a null message falls back to the fixed default text.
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
