/*
 * Builds a lazy-list header from an observable album info: a 161dp-tall row holding a cropped
 * cover image with 6dp rounded corners, then an optional introduction text. Every field is read
 * through albumInfo(), which reads the State each time it is called. The header therefore follows
 * the latest album value. The cover URL decides two things: whether the image gets a model, and
 * whether hideTitle may blank the introduction.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.network.albumInfo

class InfoHeaderItemContent(private val infoHeaderItem: State<albumInfo?>) {
  // 列表头部内容，以 LazyItemScope 作为接收者
  val content: @Composable LazyItemScope.() -> Unit = {
    Column(
            modifier = Modifier,
    ) {
      Row(
              modifier = Modifier
                  .fillMaxWidth()
                  .height(161.dp),
      ) {
        // 1. 仅当封面地址非空时才作为图片模型
        val imageUrl: String? = when {
          // A null or empty cover URL becomes a null model, so an empty string is never handed to
          // AsyncImage.
          albumInfo()?.infoCoverUrl != null &&
                  albumInfo()?.infoCoverUrl?.isNotEmpty() == true -> albumInfo()?.infoCoverUrl
          else -> null
        }

        // 2. contentDescription 使用 name 字段，并提供默认值
        val contentDescription: String =
            albumInfo()?.name ?: "网络图片" // 默认值，确保 contentDescription 不为 null

        // 使用 clip 在 modifier 中实现圆角
        AsyncImage(
            model = imageUrl,
            contentDescription = contentDescription, // contentDescription 不为 null
            modifier =
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(6.dp)),
            placeholder = painterResource(R.drawable.placeholder),
            contentScale = ContentScale.Crop
        )
      }

      // 显示 introduction 字段
      val introduction: String? = albumInfo()?.introduction
      // A null introduction emits no Text at all, which also drops the 16dp top gap; a null
      // albumInfo ends up here too.
      if (introduction != null) {
        // Branch order matters: a non-empty cover URL wins over hideTitle, so hideTitle only
        // blanks the text when there is no cover. For example, a null cover with hideTitle true
        // gives an empty Text, and the same album with a cover shows the introduction. The !!
        // comes after introduction was already read as non-null from the same State.
        val displayedText =
            when {
              // 如果有封面图片，则显示 introduction
              albumInfo()?.infoCoverUrl != null &&
                      albumInfo()?.infoCoverUrl?.isNotEmpty() == true -> introduction
              // 如果 hideTitle 为 true，则不显示 introduction
              albumInfo()!!.hideTitle -> ""
              // 其他情况显示 introduction
              else -> introduction
            }

        // An empty displayedText still produces the Text and its padding, so the 16dp gap remains
        // when hideTitle applies.
        Text(
                text = displayedText,
                fontWeight = FontWeight.Normal,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 16.dp)
        )
      }
    }
  }

  // 读取当前专辑信息
  private fun albumInfo(): albumInfo? {
    // Reading value inside the composable content subscribes it to this State, so a change to the
    // album info recomposes the header.
    return infoHeaderItem.value
  }
}
