/*
 * Renders a four-field form for mobile number, verification code, new password and confirmation,
 * plus a submit button, on top of states the caller hands in. Each field's onValueChange writes
 * straight into its state and each field reads .value back, so typed text goes out to the caller
 * and comes back in on recomposition. The code field's trailing slot hosts SendCodeRow, which gets
 * the mobile state and the two countdown states and so shares them with this form. The button
 * calls onChangePasswordClick, which checks the fields in a fixed order and, only if all pass,
 * launches changePasswordSubmit on the caller's scope.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.hsy.network.ApiRepository
import com.example.hsy.util.ColorUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The caller creates and owns every MutableState passed in here. Field contents and the countdown
 * therefore live as long as the caller keeps these states, not this instance. The composable reads
 * each .value, which recomposes the screen when a state changes.
 */
class ChangePasswordContent (
    private val mobileState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val secondsLeftState: MutableState<Int>,
    private val isCountingDownState: MutableState<Boolean>,
    private val apiRepository: ApiRepository,
    private val passwordState: MutableState<String>,
    private val isPasswordVisibleState: MutableState<Boolean>,
    private val passwordAgainState: MutableState<String>,
    private val isPasswordAgainVisibleState: MutableState<Boolean>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // paddingValues is applied before fillMaxSize and background, so the grey fill covers only
        // the area inside that padding. Children stack top to bottom in declaration order: mobile,
        // code, password, confirmation, then the button.
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(ColorUtils.hexToColor("#F5F5F5"))
        ) {
            // Each field sits in its own full-width Row with Arrangement.Center, and that is what
            // centres the fixed 311.dp field horizontally. The 36.dp top padding separates the
            // first field from the top of the column.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 36.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The value is stored exactly as typed, with no filtering or trimming, so spaces
                // and letters reach mobileState. The +86 label sits in the leading slot and is
                // never part of the value. Only the blank check on click inspects this value.
                TextField(
                    value = mobileState.value,
                    onValueChange = { mobileState.value = it },
                    modifier = Modifier
                        .width(311.dp)
                        .height(56.dp),
                    placeholder = { Text("请输入手机号") },
                    leadingIcon = { Text("+86") },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        cursorColor = ColorUtils.hexToColor("#DED4D4"),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
            // This wrapper adds 30.dp above and below the code field, and that is the only
            // vertical gap between the mobile field and the password field. Its 16.dp side padding
            // narrows the row, but the 311.dp field is still centred inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 30.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Number keyboard type only chooses the soft keyboard, and onValueChange
                    // still accepts any text, such as pasted letters. SendCodeRow receives the
                    // same mobileState the first field writes, so it sees the number as currently
                    // typed. It also receives the caller's countdown states, context, scope and
                    // repository.
                    TextField(
                        value = codeState.value,
                        onValueChange = { codeState.value = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(56.dp),
                        placeholder = { Text("请输入验证码") },
                        leadingIcon = { Text("验证码") },
                        trailingIcon = {
                            SendCodeRow(context, scope, secondsLeftState, isCountingDownState, mobileState, apiRepository)
                        },
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }
            }
            // There is no top padding here, because the space above this field comes from the
            // 30.dp bottom padding of the code column.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // visualTransformation only changes what is drawn, and passwordState always holds
                // the plain text. Because isPasswordVisibleState.value is read here, this field
                // recomposes when PasswordVisibleIcon flips that state and switches between masked
                // and plain display.
                TextField(
                    value = passwordState.value,
                    onValueChange = { passwordState.value = it },
                    modifier = Modifier
                        .width(311.dp)
                        .height(56.dp),
                    placeholder = { Text("请设置密码") },
                    leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    trailingIcon = {
                        PasswordVisibleIcon(isPasswordVisibleState)
                    },
                    visualTransformation = if (isPasswordVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 36.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This field has its own visibility state, so revealing one password never reveals
                // the other. Its text goes to passwordAgainState, which is the state later handed
                // to changePasswordSubmit.
                TextField(
                    value = passwordAgainState.value,
                    onValueChange = { passwordAgainState.value = it },
                    modifier = Modifier
                        .width(311.dp)
                        .height(56.dp),
                    placeholder = { Text("请再次确认密码") },
                    leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    trailingIcon = {
                        PasswordAgainVisibleIcon(isPasswordAgainVisibleState)
                    },
                    visualTransformation = if (isPasswordAgainVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
            // The clip comes after the padding, so the rounded 12.dp corners apply to the area
            // inside the padding. spacedBy(1.dp) only matters when the column has more than one
            // child.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 80.dp)
                    .clip(RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // The button has no enabled condition, so every click reruns the whole validation
                // in onChangePasswordClick. Compose delivers the click on the main thread, where
                // the toasts are shown.
                Button(
                    onClick = { onChangePasswordClick() },
                    modifier = Modifier
                        .height(50.dp)
                        .width(311.dp)
                        .align(Alignment.CenterHorizontally),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    ),
                    content = { Text("确认修改") }
                )
            }
        }
    }

    // Validates the form and, if everything is filled in correctly, submits the change on the main dispatcher
    private fun onChangePasswordClick() {
        // This logs the raw mobile value before any validation, so blank input is logged too.
        Log.d("ChangePasswordScreen", "changePassword: " + mobileState.value)
        // The checks run in a fixed order, and the first failure shows its toast and returns. A
        // click therefore shows at most one message and never launches the request on invalid
        // input. isBlank treats empty and whitespace-only values alike.
        if (mobileState.value.isBlank()) {
            Toast.makeText(context, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show()
            return
        }
        // Any non-blank code passes this check whatever its characters or length. For example, abc
        // moves on to the password checks.
        if (codeState.value.isBlank()) {
            Toast.makeText(context, "\u8bf7\u8f93\u5165\u6709\u6548\u7684\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show()
            return
        }
        // The password is checked before its confirmation, so a form where both are empty shows
        // only the password message.
        if (passwordState.value.isBlank()) {
            Toast.makeText(context, "\u8bf7\u8bbe\u7f6e\u5bc6\u7801", Toast.LENGTH_SHORT).show()
            return
        }
        if (passwordAgainState.value.isBlank()) {
            Toast.makeText(context, "\u8bf7\u518d\u6b21\u786e\u8ba4\u5bc6\u7801", Toast.LENGTH_SHORT).show()
            return
        }
        // length counts UTF-16 chars of the raw, untrimmed text. For example, "12345 " (five
        // digits and a space) has length 6 and passes. A whitespace-only value never gets here
        // because of the blank checks.
        if (passwordState.value.length < 6) {
            // 6 is an inclusive minimum. A 5-character password such as abcde stops here, while
            // abcdef with length 6 goes on.
            Toast.makeText(context, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", Toast.LENGTH_SHORT).show()
            return
        }
        // This is reached only when the first password already has at least 6 characters. For
        // example, password abcdef with confirmation abc stops here, while password abc with
        // confirmation abc already stopped at the check above.
        if (passwordAgainState.value.length < 6) {
            Toast.makeText(context, "\u786e\u8ba4\u5bc6\u7801\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", Toast.LENGTH_SHORT).show()
            return
        }
        // This runs only after both length checks pass, so a mismatch message appears only once
        // each field has at least 6 characters. The comparison is exact and case-sensitive, and
        // surrounding spaces count.
        if (passwordState.value != passwordAgainState.value) {
            // Example: abcdef and abcdeF both pass the length checks but differ in the case of one
            // letter, so this message shows and nothing is submitted.
            Toast.makeText(
                context,
                "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Dispatchers.Main.immediate runs the coroutine body directly when the click already
        // arrives on the main thread, instead of posting it for later. Only the confirmation
        // password and the code are passed on. That is enough because the equality check above
        // guarantees the confirmation equals passwordState.value.
        scope.launch(Dispatchers.Main.immediate) {
            // The MutableState objects themselves are passed, not their strings. So whenever
            // changePasswordSubmit reads .value, it sees what the fields hold at that moment.
            changePasswordSubmit(context, navController, apiRepository, passwordAgainState, codeState)
        }
    }
}
