/*
 * Builds the About page in Compose: a top bar with a back button, a card showing the installed
 * app's version name, and three tappable rows that open web pages. The version name is read once
 * from the package manager and kept across recompositions. Each row's tap handler picks its
 * destination route by the row's position in the label list. All navigation goes through the
 * optional NavController, so with no controller every tap does nothing.
 */
package com.example.hsy.page.Mine.Setting.About

import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils

/**
 * The controller defaults to null so the preview can call this with no arguments, and every
 * navigation call uses a safe call on it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(controller: NavController? = null) {

    val context = LocalContext.current

    // remember has no keys, so the package lookup runs only once for as long as this composable
    // stays in the composition. A null versionName and any thrown exception both show the same
    // fallback text.
    val versionName = remember {
        try {
            // From API 33 the PackageInfoFlags overload is used; older devices fall back to the
            // int-flags overload, which is deprecated on newer SDKs. Both ask for no extra flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }

            packageInfo.versionName ?: "未知版本"
        } catch (e: Exception) {
            "未知版本"
        }
    }

    // Order matters here: the click handler below switches on the index, not the label. Swapping
    // two labels would make the rows open each other's pages.
    val list: List<String> = listOf("用户使用协议","隐私协议","关于我们")
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                modifier = Modifier.background(
                    Brush.linearGradient(
                        listOf( ColorUtils.hexToColor("#F6E1E1"), ColorUtils.hexToColor("#F5F5F5")),
                        start = Offset(0f, 0f),          // 从顶部开始
                        end   = Offset(0f, Float.POSITIVE_INFINITY), // 到底部结束
                        tileMode = TileMode.Clamp
                    )
                ),
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent
                ),
                title = { Text("关于",
                    textAlign = TextAlign.Center,
                    fontSize = 18.sp,
                    color = ColorUtils.hexToColor("#000000")) },
                navigationIcon = {
                    Button(onClick  = {controller?.popBackStack() },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent, // 背景色
                            contentColor = ColorUtils.hexToColor("#000000"),
                        )){
                        // The back button has a null contentDescription. The same drawable is
                        // reused as the small indicator at the end of each list row.
                        Image(
                            painter = painterResource(id = R.drawable.backleft),
                            contentDescription = null,
                        )
                    }
                },
            )
        },
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ColorUtils.hexToColor("#F5F5F5"))
        ){
            // innerPadding is applied only to this first row, which pushes it below the top bar.
            // The list column after it simply stacks underneath. The padding before clip and
            // background acts as an outer margin, and the last padding spaces the text inside the
            // white card.
            Row(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(horizontal = 14.dp,vertical = 16.dp)
                    .height(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(color = Color.White)
                    .padding(horizontal = 16.dp)
                ,
                verticalAlignment = Alignment.CenterVertically
            ){
                Text("版本信息",
                    fontSize = 16.sp,
                    color = ColorUtils.hexToColor("#000000"),
                        )
                // The weighted spacer takes all the free width, so the version name sits at the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(versionName,
                    fontSize = 16.sp,
                    color = ColorUtils.hexToColor("#8A8A8A"))
            }
            // The 1.dp spacing leaves thin gaps between the white rows, where the grey parent
            // background shows through as divider lines. The clip rounds only the group's outer
            // corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clip(RoundedCornerShape(12.dp))
                ,
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                list.forEachIndexed { i, label ->
                    val onClick = remember(i,controller) {{
                        when (i) {
                            0 -> {
                                // The route carries the page address and a title as query
                                // arguments. The title passed here is not always the same text as
                                // the row label.
                                controller?.navigate("webview?url=https://static.example/AppStaticResources/app/user/HUserAgreement.html&title=用户协议")
                            }
                            1 -> {
                                controller?.navigate("webview?url=https://static.example/AppStaticResources/app/user/HPrivacyPolicy.html&title=隐私政策")
                            }
                            2 -> {
                                controller?.navigate("webview?url=https://static.example/AppStaticResources/app/user/AboutUs.html&title=关于我们")
                            }
                        }
                    }}
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(Color.White)
                            .padding(horizontal = 16.dp)
                            .clickable(onClick = onClick) // 点击整行触发
                        ,
                        verticalAlignment = Alignment.CenterVertically
                    )  {
                        Text(text = label,
                            fontSize = 16.sp,
                            color = ColorUtils.hexToColor("#000000"),)
                        Spacer(modifier = Modifier.weight(1f))
                        // The back drawable is shrunk to 16.dp here to serve as the row's trailing
                        // indicator.
                        Image(
                            painter = painterResource(id = R.drawable.backleft),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AboutScreenPreview() {
    // The theme wraps the screen so the preview renders with the app's styling. With no
    // controller, the back button and rows do nothing when tapped.
    HsyTheme {
        AboutScreen  ()
    }
}
