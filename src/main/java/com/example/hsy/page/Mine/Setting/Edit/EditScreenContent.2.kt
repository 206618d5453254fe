package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import com.example.hsy.util.ColorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Nickname edit dialog body. The caller owns all the state, and the dialog closes only when
 * showNicknameDialog is set to false.
 */
@Composable
private fun EditScreenContent(
    newNickname: MutableState<String>,
    showNicknameDialog: MutableState<Boolean>,
    apiRepository: ApiRepository,
    userSex: MutableState<Int>,
    avatarUrlState: MutableState<String>,
    userInfoState: MutableState<UserInfo>,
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

        // singleLine keeps the Enter key from adding line breaks to the nickname.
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
            // Cancel closes the dialog without clearing newNickname, so the typed text stays in
            // that state.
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
                        // The request runs on the IO dispatcher outside any composition scope, so
                        // it keeps going if the dialog leaves the screen.
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                // The current sex and avatar are sent with the new nickname so the
                                // update keeps those fields as they are.
                                val success = apiRepository.updateUserInfo(
                                    nickname = newNickname.value,
                                    sex = userSex.value,
                                    avatarUrl = avatarUrlState.value
                                )

                                Log.d("EditScreen", "昵称更新结果: $success")

                                // If the call returns false or throws, no state changes and the
                                // dialog stays open for another try.
                                if (success) {
                                    // Both holders are updated so views reading either one show
                                    // the new name.
                                    userInfoState.value = userInfoState.value.copy(nickname = newNickname.value)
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
