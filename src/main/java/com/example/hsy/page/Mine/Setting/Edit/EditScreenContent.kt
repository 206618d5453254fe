/*
 * Renders a profile-edit screen whose avatar, nickname and sex rows open dialogs, plus the dialog
 * body for editing the nickname. All state lives in MutableState objects handed in by the caller,
 * so writes here are seen by every composable reading the same objects. The rows do not open
 * dialogs themselves; a click seeds a draft value and then sets a show flag. NicknameDialogContent
 * edits the nickname draft, sends it to ApiRepository on the IO dispatcher, and on success copies
 * it back into the shared user state and clears its show flag.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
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
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type taking PaddingValues, so an instance can be passed
 * wherever a content lambda of that shape is expected. The constructor states are held by
 * reference, never copied, so a click writes straight into the caller's state and recomposes its
 * readers.
 */
internal class EditScreenContent(
    private val showOptionsDialog: MutableState<Boolean>,
    private val avatarUrlState: MutableState<String?>,
    private val userInfoState: MutableState<UserInfo?>,
    private val newNickname: MutableState<String>,
    private val showNicknameDialog: MutableState<Boolean>,
    private val userNickname: MutableState<String>,
    private val selectedSex: MutableState<Int>,
    private val userSex: MutableState<Int>,
    private val showSexDialog: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // The grey background is on this full-size column while the padding goes on the inner
        // column, so grey also fills the inset area around the card.
        Column(
            modifier = Modifier.fillMaxSize()
                .background(ColorUtils.hexToColor("#F5F5F5")),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With spacedBy(1.dp), the grey background shows through the 1dp gaps between the
            // white rows and acts as a divider. Clipping after the padding rounds only the outer
            // corners of the whole group.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .clip(shape = RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .height(50.dp)
                        .background(Color.White)
                        .padding(horizontal = 16.dp).clickable {
                            showOptionsDialog.value = true
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "头像",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                    // The weighted Spacer takes all remaining width, pushing the value and arrow
                    // to the row's right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // 使用 AsyncImage 显示头像，默认使用 R.drawable.user_icon
                    // 优先显示当前头像URL，其次显示用户信息中的头像，最后显示默认资源
                    val avatarModel: Any = when {
                        avatarUrlState.value != null -> {
                            avatarUrlState.value!!
                        }
                        userInfoState.value?.avatar != null -> {
                            userInfoState.value!!.avatar!!
                        }
                        else -> {
                            R.drawable.user_icon
                        }
                    }
                    // RoundedCornerShape(50) means 50 percent corners, which turns the 30dp square
                    // into a circle. Crop fills that circle without letterboxing.
                    AsyncImage(
                        model = avatarModel,
                        contentDescription = "用户头像",
                        modifier = Modifier
                            .size(30.dp)
                            .clip(RoundedCornerShape(50)),
                        contentScale = ContentScale.Crop
                    )
                    Image(
                        painter = painterResource(R.drawable.backleft),
                        contentDescription = "箭头",
                        modifier = Modifier.size(16.dp).padding(start = 8.dp)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .height(50.dp)
                        .background(Color.White)
                        .padding(horizontal = 16.dp).clickable {
                            // 将当前昵称预填充到输入框
                            newNickname.value = userInfoState.value?.nickname ?: ""
                            // The draft is seeded from userInfoState before the flag is raised, so
                            // the dialog opens showing the stored nickname, or an empty field if
                            // none is stored.
                            showNicknameDialog.value = true
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "昵称",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // 优先显示专用昵称状态，如果为空则回退到用户信息中的昵称
                    val displayNickname = userNickname.value.ifEmpty {
                        userInfoState.value?.nickname ?: "未设置"
                    }
                    Text(
                        text = displayNickname,
                        color = ColorUtils.hexToColor("#666666"),
                        fontSize = 14.sp
                    )
                    Image(
                        painter = painterResource(R.drawable.backleft),
                        contentDescription = "箭头",
                        modifier = Modifier.size(16.dp).padding(start = 8.dp)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .height(50.dp)
                        .background(Color.White)
                        .padding(horizontal = 16.dp).clickable {
                            // 将当前性别预填充到选择变量
                            selectedSex.value = userSex.value
                            showSexDialog.value = true
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "性别", 
                        color = Color.Black, 
                        fontSize = 16.sp, 
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // 0 maps to female and 1 to male. Any other value, such as a default outside
                    // 0..1, shows the unset label.
                    val sexText = when (userSex.value) {
                        0 -> "女"
                        1 -> "男"
                        else -> "未设置"
                    }
                    Text(
                        sexText, 
                        color = ColorUtils.hexToColor("#666666"), 
                        fontSize = 14.sp
                    )
                    Image(
                        painter = painterResource(R.drawable.backleft),
                        contentDescription = "箭头",
                        modifier = Modifier.size(16.dp).padding(start = 8.dp)
                    )
                }
            }
        }
    }

}

/**
 * The field edits only the newNickname draft. Shared user state changes only after the server call
 * reports success, so cancelling never alters the displayed nickname.
 */
@Composable
internal fun NicknameDialogContent(
    newNickname: MutableState<String>,
    showNicknameDialog: MutableState<Boolean>,
    apiRepository: ApiRepository,
    userSex: MutableState<Int>,
    avatarUrlState: MutableState<String?>,
    userInfoState: MutableState<UserInfo?>,
    userNickname: MutableState<String>
) {
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp)
            .width(300.dp)
    ) {
        Text(
            text = "编辑昵称",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Every keystroke writes to the draft state, which recomposes the field. singleLine keeps
        // Enter from inserting line breaks.
        OutlinedTextField(
            value = newNickname.value,
            onValueChange = { newNickname.value = it },
            label = { Text("昵称") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            singleLine = true,
            maxLines = 1
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                onClick = { showNicknameDialog.value = false },
                colors = ButtonDefaults.buttonColors(
                    containerColor = ColorUtils.hexToColor("#F5F5F5"),
                    contentColor = Color.Black
                ),
                modifier = Modifier.padding(end = 8.dp)
            ) {
                Text("取消")
            }

            Button(
                onClick = {
                    if (newNickname.value.isNotEmpty()) {
                        // GlobalScope ties the request to no composition, so it keeps running even
                        // if the dialog leaves the screen. Each tap on confirm starts its own
                        // request.
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                // The update call takes the whole profile, so a nickname change
                                // also resends the current sex and avatar, with an empty string
                                // when no avatar URL is set.
                                val success = apiRepository.updateUserInfo(
                                    nickname = newNickname.value,
                                    sex = userSex.value,
                                    avatar = avatarUrlState.value ?: ""
                                )

                                Log.d("EditScreen", "昵称更新结果: $success")

                                // When the call returns false, nothing changes except the log
                                // line, and the dialog stays open with the draft.
                                if (success) {
                                    // copy keeps every other field. If userInfoState is null it
                                    // stays null, but userNickname is still set below, so the row
                                    // shows the new name.
                                    userInfoState.value = userInfoState.value?.copy(nickname = newNickname.value)
                                    userNickname.value = newNickname.value
                                    showNicknameDialog.value = false
                                }
                            } catch (e: Exception) {
                                Log.e("EditScreen", "更新昵称异常: ${e.message}")
                            }
                        }
                    }
                }
            ) {
                Text("确认")
            }
        }
    }
}
