/*
 * Lays out the Mine tab's body on a grey page: a header whose content depends on isLoggedIn, then
 * a rounded card of setting rows. The caller supplies every value and the dialog flag. This
 * composable only reads them, sets showOptionsDialog to true when the avatar is tapped, and
 * navigates through controller, doing nothing when controller is null.
 */
package com.example.hsy.page.Mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.page.LOGIN_ROUTE
import com.example.hsy.page.Mine.Setting.AcountAndSafe.maskPhoneNumber
import com.example.hsy.util.ColorUtils

/**
 * 我的页主体：登录后显示头像（点击换头像）、昵称和手机号（点击编辑资料），未登录时显示去登录入口；
 * 下方是 settingsList 的各行（设置、关于）。
 */
@Composable
fun MineScreenContent(
    isLoggedIn: Boolean,
    showOptionsDialog: MutableState<Boolean>,
    avatarUrl: String,
    userNickname: String,
    userPhone: String,
    controller: NavController?,
    settingsList: List<String>,
    paddingValues: PaddingValues
) {
    // The caller's Scaffold padding is applied after the background, so the grey fills behind the
    // bars' insets too and only the content is inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorUtils.hexToColor("#F5F5F5"))
            .padding(paddingValues)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty url (not logged in, or no avatar yet) shows the default icon.
            AsyncImage(
                model = avatarUrl.ifEmpty { R.drawable.user_icon },
                contentDescription = "用户头像",
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(50))
                    .clickable(enabled = isLoggedIn) { showOptionsDialog.value = true },
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(16.dp))
            // A logged-in user taps the name block to edit the profile, while a guest gets a row
            // leading to the login route. The avatar's click is disabled for guests, so the
            // options dialog opens only when logged in.
            if (isLoggedIn) {
                Column(modifier = Modifier.clickable { controller?.navigate("EditScreen") }) {
                    Text(userNickname, color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // The phone number is drawn only through maskPhoneNumber, never as given.
                    Text(maskPhoneNumber(userPhone), color = ColorUtils.hexToColor("#666666"), fontSize = 14.sp)
                }
            } else {
                Row(
                    modifier = Modifier.clickable { controller?.navigate(LOGIN_ROUTE) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("去登录", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Icon(painterResource(R.drawable.nextbutton), contentDescription = "去登录", Modifier.size(24.dp))
                }
            }
        }
        // Same rows as the settings page: white on grey, 1dp gaps as dividers.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // Draws one 50dp white row per label, in list order; an empty list leaves the card
            // with no rows.
            settingsList.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .background(Color.White)
                        .clickable {
                            // Rows are matched by their label text: only 设置 and 关于 navigate, and
                            // any other entry in settingsList draws a row that does nothing when
                            // tapped.
                            when (item) {
                                "设置" -> controller?.navigate("setting")
                                "关于" -> controller?.navigate("about")
                            }
                        }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(item, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // The weighted Spacer pushes the trailing image to the row's end, whatever the
                    // label's length.
                    Spacer(Modifier.weight(1f))
                    Image(painterResource(R.drawable.backleft), contentDescription = null, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
