/*
 * Renders the profile screen and runs its avatar-change flow. On first composition it loads the
 * user's info on the IO dispatcher into remembered state, and the top bar appears only when that
 * load returned a value. The options dialog offers camera or gallery. Each path checks its runtime
 * permission, and if it is missing, requests it through a permission launcher whose grant callback
 * starts the same intent. The chosen image becomes a Uri, is copied into a cache file and is
 * uploaded on a background coroutine. Helpers receive the MutableState objects themselves, so they
 * can write results back into this composition.
 */
package com.example.hsy.page.Mine

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import com.example.hsy.network.ApiRepository
import com.example.hsy.page.findActivity
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(controller: NavController? = null, modifier: Modifier) {
    // The context is captured by the launcher callbacks and used for permission checks, the cache
    // directory and the content resolver.
    val context = LocalContext.current
    // These two are passed to uploadImageFile as MutableState objects rather than values, so a
    // coroutine finishing after composition can still update them.
    var uploadedImageUrl = remember { mutableStateOf<String?>(null) }
    var avatarUrl = remember { mutableStateOf<String?>(null) }
    val showOptionsDialog = remember { mutableStateOf(false) }
    val isLoggedIn = remember { mutableStateOf(false) }
    val apiRepository = remember { ApiRepository() }
    // Nickname and sex are read as plain values when an image result arrives. An upload started
    // before the user info has loaded therefore carries "" and 0.
    val userNickname = remember { mutableStateOf("") }
    val userPhone = remember { mutableStateOf("") }
    val userSex = remember { mutableStateOf(0) }

    // 设置状态栏为浅色模式（深色图标）
    SetStatusBar_mine()

    // The gallery result is used only with RESULT_OK and an intent that carries a data Uri. A
    // cancelled pick or an empty intent does nothing.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            result.data?.let { intent ->
                intent.data?.let { uri ->
                    Log.d("MineScreen", "Selected image URI: $uri")
                    // 上传文件到服务器
                    uploadImageFile(
                        context = context,
                        uri = uri,
                        apiRepository = apiRepository,
                        uploadedImageUrl = uploadedImageUrl,
                        avatarUrlState = avatarUrl,
                        userNickname = userNickname.value,
                        userSex = userSex.value
                    )
                }
            }
        }
    }

    // 相机拍照结果处理
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // An ACTION_IMAGE_CAPTURE intent without an output Uri returns only a small thumbnail
            // Bitmap under the "data" extra, and this code reads that thumbnail.
            result.data?.let { intent ->
                // 从相机获取的数据会在Intent的"data"中，是缩略图
                val imageBitmap = intent.extras?.get("data")
                imageBitmap?.let { bitmap ->
                    Log.d("MineScreen", "Camera photo taken")

                    // 尝试将Bitmap保存到临时文件
                    try {
                        // The upload helper reads from a Uri, so the bitmap is written to a cache
                        // file first. A failed cast or save is caught and logged, and nothing is
                        // uploaded.
                        val tempUri = saveBitmapToTempFile(context, bitmap as Bitmap)
                        tempUri?.let { uri ->

                            uploadImageFile(
                                context = context,
                                uri = uri,
                                apiRepository = apiRepository,
                                uploadedImageUrl = uploadedImageUrl,
                                avatarUrlState = avatarUrl,
                                userNickname = userNickname.value,
                                userSex = userSex.value
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("MineScreen", "Failed to process camera photo", e)
                    }
                }
            }
        }
    }

    // 相机权限请求
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // 权限被授予，启动相机
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Launching the camera straight from the grant callback makes the request path end the
            // same way as the already-granted branch in the dialog.
            cameraLauncher.launch(takePictureIntent)
        } else {
            // 权限被拒绝
            Log.d("MineScreen", "Camera permission denied")
        }
    }
    // 存储权限请求
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // 权限被授予，启动相册
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            launcher.launch(intent)
        } else {
            // 权限被拒绝
            Log.d("MineScreen", "Storage permission denied")
        }
    }

    // 获取用户信息
    LaunchedEffect(Unit) {
        try {
            // 获取用户信息
            val userInfo = withContext(Dispatchers.IO) {
                // The network call runs on the IO dispatcher. The state writes after withContext
                // return to the effect's own context. With the Unit key, the effect runs once per
                // entry into composition, not on each recomposition.
                fetchUserInfo(apiRepository)
            }

            // The screen counts as logged in only when fetchUserInfo returns a non-null value. Both
            // null and a thrown exception show the logged-out state.
            if (userInfo != null) {
                // 获取用户信息成功，显示相关信息
                isLoggedIn.value = true

                // 更新头像显示
                if (!userInfo.avatar.isNullOrEmpty()) {
                    // The avatar is overwritten only when the server sends a non-empty value. A
                    // null or "" avatar leaves any existing avatarUrl in place.
                    avatarUrl.value = userInfo.avatar
                }

                Log.d("MineScreen", "获取用户信息成功: $userInfo")

                // Null nickname or mobile becomes "", so the non-null string states never hold
                // null.
                userNickname.value = userInfo.nickname ?: ""
                userPhone.value = userInfo.mobile ?: ""
                userSex.value = userInfo.sex
            } else {
                // 获取用户信息失败
                isLoggedIn.value = false
                Log.d("MineScreen", "获取用户信息失败")
            }
        } catch (e: Exception) {
            isLoggedIn.value = false
            Log.e("MineScreen", "获取用户信息异常", e)
        }
    }

    // The MutableState itself, not its value, is handed to MineScreenContent below. Both dialog
    // buttons reset it to false right after starting their flow, and dismissing the dialog does
    // too.
    if (showOptionsDialog.value) {
        AlertDialog(
            onDismissRequest = { showOptionsDialog.value = false },
            title = { Text("选择操作") },
            text = { Text("请选择要执行的操作") },
            confirmButton = {
                Button(onClick = {
                    // 检查并请求相机权限
                    when {
                        // The camera is started directly only when CAMERA is already granted.
                        // Otherwise cameraPermissionLauncher asks for it, and its callback starts
                        // the camera on a grant.
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED -> {
                            // 已有权限，启动相机
                            val takePictureIntent =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            cameraLauncher.launch(takePictureIntent)
                        }

                        else -> {
                            // 请求权限
                            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    }
                    showOptionsDialog.value = false
                }) {
                    Text("相机拍照")
                }
            },
            dismissButton = {
                Button(onClick = {
                    // 检查并请求存储权限
                    val permission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        // On API 33 and above the media-specific image permission is used, and on
                        // older versions READ_EXTERNAL_STORAGE. The same string is both checked
                        // and requested, so the two always agree.
                        Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    }

                    when {
                        ContextCompat.checkSelfPermission(
                            context,
                            permission
                        ) == PackageManager.PERMISSION_GRANTED -> {
                            // 已有权限，启动相册
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            // ACTION_PICK on the external images collection returns the chosen
                            // image's Uri in the result intent, which the gallery launcher then
                            // uploads.
                            launcher.launch(intent)
                        }
                        else -> {
                            // 请求权限
                            storagePermissionLauncher.launch(permission)
                        }
                    }
                    showOptionsDialog.value = false
                }) {
                    Text("相册选择")
                }
            }
        )
    }

    // This list is passed unchanged to MineScreenContent.
    val settingsList = listOf("设置", "关于")
    val iconList = listOf("history", "collect", "message", "setting")

    // When the user is not logged in, the topBar slot emits nothing. The padding the Scaffold
    // computes is still forwarded to the content.
    Scaffold(
        topBar = {
            // 首先检查用户是否登录
            if (isLoggedIn.value) {
                // 用户已登录，显示内容
                var modifier: Modifier = Modifier.background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            ColorUtils.hexToColor("#F6E1E1"),
                            ColorUtils.hexToColor("#F5F5F5")
                        ),
                        start = Offset(0f, 0f),
                        end = Offset(0f, Float.POSITIVE_INFINITY)
                    )
                )
                // The gradient runs vertically from the top to the bottom edge of the bar, because
                // the end offset is infinite on the y axis. The transparent container colour lets
                // this background modifier show through.
                CenterAlignedTopAppBar(
                    title = {
                    },
                    modifier = modifier,
                    navigationIcon = {
                        IconButton(onClick = { }) {
                            Icon(Icons.Filled.Menu, contentDescription = "Localized description")
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = Color.Transparent,
                    )
                )
            }
        }
    ) { paddingValues: PaddingValues ->
        MineScreenContent(
            isLoggedIn = isLoggedIn.value,
            showOptionsDialog = showOptionsDialog,
            avatarUrl = avatarUrl.value ?: "",
            userNickname = userNickname.value,
            userPhone = userPhone.value,
            controller = controller,
            settingsList = settingsList,
            paddingValues = paddingValues
        )
    }
}

/**
 * 设置状态栏文字为深色（适用于浅色背景）
 */
@Composable
fun SetStatusBar_mine() {
    val view = LocalView.current
    // Keyed on the view, so it runs once per view. If findActivity finds no activity, the window
    // is null and the status bar is left as it is.
    LaunchedEffect(view) {
        val window = view.context.findActivity()?.window
        window?.let {
            WindowCompat.getInsetsController(it, view).apply {
                isAppearanceLightStatusBars = true // true: 深色图标（浅色背景），false: 浅色图标（深色背景）
            }
        }
    }
}

// 上传图片文件
private fun uploadImageFile(
    context: Context,
    uri: Uri,
    apiRepository: ApiRepository,
    uploadedImageUrl: MutableState<String?>,
    avatarUrlState: MutableState<String?>,
    userNickname: String,
    userSex: Int
) {
    // The upload runs on the IO dispatcher in GlobalScope, so it is not tied to this composition
    // and continues after the screen leaves. Result handling switches to the Main dispatcher.
    GlobalScope.launch(Dispatchers.IO) {
        try {
            // 创建临时文件
            val tempFile = createTempFileFromUri(context, uri) ?: return@launch

            // A null temp file ends the coroutine quietly at this point. createTempFileFromUri has
            // already logged why.
            Log.d("MineScreen", "File upload started: ${tempFile.name}")

            // 上传文件
            val uploadResult = apiRepository.uploadFile(tempFile)

            // A null result from uploadFile falls through to the run block below, which only logs
            // it.
            uploadResult?.let { result ->
                Log.d("MineScreen", "Upload result - Code: ${result.code}, Message: ${result.msg}")

                // 根据CommonResult的code判断是否成功
                if (result.code == 200 || result.code == 0) {
                    // Both 200 and 0 count as success. Any other code, for example 500, takes the
                    // failure branch.
                    Log.d("MineScreen", "Upload successful! Data: ${result.data}")

                    // 在主线程中处理上传结果
                    GlobalScope.launch(Dispatchers.Main) {
                        // The states and the profile values captured when the image arrived are
                        // forwarded together with the result.
                        onUploadSuccess(uploadedImageUrl, result, avatarUrlState, context, apiRepository, userNickname, userSex)
                    }
                } else {
                    Log.e("MineScreen", "Upload failed with message: ${result.msg}")

                    GlobalScope.launch(Dispatchers.Main) {
                        logUploadFailed()
                    }
                }
            } ?: run {
                Log.e("MineScreen", "Upload returned null result")
            }
        } catch (e: Exception) {
            // Exceptions from the file copy and from the upload both end here, and only the
            // message is logged.
            Log.e("MineScreen", "Error uploading image: ${e.message}")
        }
    }
}

// 将Bitmap保存到临时文件
private fun saveBitmapToTempFile(context: Context, bitmap: android.graphics.Bitmap): Uri? {
    return try {
        // A millisecond timestamp in the name keeps repeated captures from overwriting one
        // another. JPEG quality 100 is the maximum setting.
        val tempFile = File(context.cacheDir, "temp_avatar_${System.currentTimeMillis()}.jpg")
        FileOutputStream(tempFile).use { outputStream ->
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        // This returns a file-scheme Uri. The content resolver can open it as well, so
        // uploadImageFile copies it a second time, into a temp_image file.
        Uri.fromFile(tempFile)
    } catch (e: Exception) {
        Log.e("MineScreen", "Failed to save bitmap to temp file", e)
        null
    }
}

// 从URI创建临时文件
private fun createTempFileFromUri(context: Context, uri: Uri): File? {
    return try {
        // 获取文件输入流
        val inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream == null) {
            Log.e("MineScreen", "Failed to open input stream from URI")
            return null
        }

        // 创建临时文件
        val tempFile = File(context.cacheDir, "temp_image_${System.currentTimeMillis()}.jpg")
        val outputStream = FileOutputStream(tempFile)

        // 复制数据
        val buffer = ByteArray(4 * 1024) // 4KB buffer
        var read: Int
        // also stores the byte count in read before the comparison, so the write below uses
        // exactly the bytes just read.
        while (inputStream.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
        }
        outputStream.flush()
        outputStream.close()
        inputStream.close()

        // The caller uploads this file and does not delete it afterwards.
        tempFile
    } catch (e: Exception) {
        Log.e("MineScreen", "Error creating temp file: ${e.message}")
        null
    }
}

/**
 * Wraps MineScreen in the app theme with its default null controller and a plain Modifier.
 */
@Composable
fun MineScreenPreview() {
    HsyTheme() {
        MineScreen(modifier = Modifier)
    }
}
