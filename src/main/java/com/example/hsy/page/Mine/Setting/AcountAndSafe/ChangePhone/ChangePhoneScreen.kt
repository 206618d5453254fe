/*
 * Builds the phone-change screen and owns all of its state through remember. Field text, the
 * parsed code and the countdown therefore survive recomposition but start over when the screen
 * leaves composition. The code field's trailing slot receives the countdown states, the scope, the
 * repository and the mobile state. The LaunchedEffect below turns a true isCountingDown into a
 * 60-second tick-down. The confirm button launches changePhone on the remembered scope with the
 * mobile and parsed-code states.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.hsy.network.ApiRepository
import com.example.hsy.util.ColorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * New mobile, the scene-2 code sent by ChangePhoneRowContent, and the change submitted by
 * changePhone. The code field is text; changePhone reads it as a number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePhoneScreen(navController: NavController? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one ApiRepository for this screen's lifetime. The send control and
    // changePhone therefore share the same instance instead of getting a new one on every
    // recomposition.
    val apiRepository = remember { ApiRepository() }
    val mobile = remember { mutableStateOf("") }
    val codeText = remember { mutableStateOf("") }
    // The code field's onValueChange keeps this in step with codeText. It is 0 when the text is
    // empty or not a valid Int, e.g. 12a, or a number beyond the Int range.
    val code = remember { mutableStateOf(0) }
    // 60 matters only for the first display, because each countdown run resets the value to 60
    // before ticking.
    val secondsLeft = remember { mutableStateOf(60) }
    val isCountingDown = remember { mutableStateOf(false) }

    // ChangePhoneRowContent only starts the countdown; it runs and ends here.
    LaunchedEffect(isCountingDown.value) {
        // The effect restarts whenever isCountingDown.value changes, and a change to true starts
        // the loop. The effect's own write of false at the end restarts it once more, and that run
        // does nothing because this check fails.
        if (isCountingDown.value) {
            secondsLeft.value = 60
            while (secondsLeft.value > 0) {
                // Example: 60 passes of delay(1000) take the value from 60 to 0, about a minute.
                // delay suspends rather than blocks, and the coroutine is cancelled when the key
                // changes or the screen leaves composition.
                delay(1000)
                secondsLeft.value--
            }
            // Clearing the flag is what lets a later true relaunch the effect. While the flag
            // stays true, setting it true again does not change the key.
            isCountingDown.value = false
        }
    }

    // navController is nullable with a default of null, and it is handed unchanged to the back
    // button and to changePhone.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("更换手机号") },
                navigationIcon = { ChangePhoneBackButtonContent(navController) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(ColorUtils.hexToColor("#F5F5F5")),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TextField(
                value = mobile.value,
                onValueChange = { mobile.value = it },
                modifier = Modifier.padding(top = 36.dp).width(311.dp),
                placeholder = { Text("请输入新手机号") },
                leadingIcon = { Text("+86") },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(24.dp)
            )
            // codeText keeps the exact text for display, while code holds the Int parsed from it.
            // Typing 0123 shows 0123 but stores 123.
            TextField(
                value = codeText.value,
                onValueChange = {
                    codeText.value = it
                    code.value = it.toIntOrNull() ?: 0
                },
                modifier = Modifier.padding(top = 30.dp).width(311.dp),
                placeholder = { Text("请输入验证码") },
                trailingIcon = {
                    ChangePhoneRowContent(scope, context, secondsLeft, isCountingDown, apiRepository, mobile)
                },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(24.dp)
            )
            // The click runs no checks of its own, so empty fields reach changePhone as an empty
            // mobile and a code of 0. Main.immediate runs the body at once when the click is
            // already on the main thread.
            Button(
                onClick = { scope.launch(Dispatchers.Main.immediate) { changePhone(context, navController, apiRepository, mobile, code) } },
                modifier = Modifier.padding(top = 80.dp).height(50.dp).width(311.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ColorUtils.hexToColor("#FF4C4C"),
                    contentColor = Color.White
                )
            ) {
                Text("确认更换")
            }
        }
    }
}
