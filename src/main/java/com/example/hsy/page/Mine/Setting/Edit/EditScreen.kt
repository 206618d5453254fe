/*
 * Builds the profile edit screen: it fetches a UserInfo, lets the user replace the avatar from the
 * camera or the gallery, and opens dialogs for the nickname and the sex. EditScreen keeps all
 * screen state in remembered MutableState holders and hands the same holders to the content,
 * dialog and save helpers, so they all read and write one set of values. One LaunchedEffect
 * fetches on the IO dispatcher, keyed on sexKeyState, and a second copies each new UserInfo into
 * the editing fields. An image goes from an activity result through saveBitmapToTempFile (camera
 * only) and createTempFileFromUri into a cache file, which uploadImageFile sends with
 * ApiRepository.uploadFile on the IO dispatcher before switching to the main dispatcher for the
 * outcome.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun EditScreen(
    controller: NavController? = null,
    modifier: Modifier = Modifier,
) {
    // Captured once per composition and closed over by the launcher callbacks, which need it to
    // check permissions and to reach the cache directory and content resolver.
    val context = LocalContext.current

    // 缓存 ApiRepository 实例，避免重复创建
    val apiRepository = remember { ApiRepository() }
    // Gates the image source AlertDialog below; both of its buttons set it back to false right
    // after starting their launcher, so the dialog closes whether or not permission is granted.
    val showOptionsDialog = remember { mutableStateOf(false) }
    // 当 sexKey 变化时会重新触发获取用户信息
    val sexKeyState = remember { mutableStateOf(0) }
    // Stays null until the first fetch succeeds; a failed fetch leaves the previous value in
    // place.
    val userInfoState = remember { mutableStateOf<UserInfo?>(null) }
    val avatarUrlState = remember { mutableStateOf<String?>(null) }
    // Handed to uploadImageFile and passed on to uploadSucceeded with the upload result; nothing
    // else in this function reads it.
    val uploadedImageUrl = remember { mutableStateOf<String?>(null) }
    // userNickname and userSex hold the values copied from the fetched UserInfo, while
    // tempNickname and tempSex hold what the dialogs are editing until they are saved.
    val userNickname = remember { mutableStateOf("") }
    val userSex = remember { mutableStateOf(0) }
    val showNicknameDialog = remember { mutableStateOf(false) }
    val tempNickname = remember { mutableStateOf("") }
    val showSexDialog = remember { mutableStateOf(false) }
    // Starts at -1 so that neither radio row is marked and the confirm button does nothing until a
    // row is tapped, because it only accepts 0 or 1.
    val tempSex = remember { mutableStateOf(-1) }

    // Gallery result: a canceled pick or a result with no data Uri returns early, so no upload
    // starts.
    val galleryLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data ?: return@rememberLauncherForActivityResult
            Log.d("EditScreen", "Selected image URI: $uri")
            // The nickname and sex are read here as plain values, so the upload gets whatever they
            // held when the result arrived; later edits do not reach the upload that is already
            // running.
            uploadImageFile(context, uri, apiRepository, uploadedImageUrl, avatarUrlState, userNickname.value, userSex.value)
        }
    }

    // Camera result: the Bitmap is read from the "data" extra because the capture intent is
    // launched with no output Uri.
    val takePictureLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // extras.get returns an untyped value, so the cast to Bitmap happens inside the try
            // below and a wrong type is logged instead of crashing the callback.
            val bitmap = result.data?.extras?.get("data")
            bitmap?.let {
                Log.d("EditScreen", "Camera photo taken")
                try {
                    // The Bitmap is first written to a cache JPEG so the camera and gallery paths
                    // can share uploadImageFile, which expects a Uri.
                    val uri = saveBitmapToTempFile(context, it as Bitmap)
                    uri?.let {
                        uploadImageFile(context, it, apiRepository, uploadedImageUrl, avatarUrlState, userNickname.value, userSex.value)
                    }
                } catch (e: Exception) {
                    Log.e("EditScreen", "Failed to process camera photo", e)
                }
            }
        }
    }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            // Permission has just been granted, so the capture intent is started straight away and
            // the user does not have to tap the button again.
            takePictureLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        } else {
            Log.d("EditScreen", "Camera permission denied")
        }
    }

    val storagePermissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            // Runs only after the storage permission is granted; a denial just logs, and the
            // picker never opens.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryLauncher.launch(intent)
        } else {
            Log.d("EditScreen", "Storage permission denied")
        }
    }

    // Shown only while showOptionsDialog is true; the confirm slot holds the camera button and the
    // dismiss slot holds the gallery button.
    if (showOptionsDialog.value) {
        AlertDialog(
            onDismissRequest = { showOptionsDialog.value = false },
            confirmButton = {
                Button(onClick = {
                    val permStatus = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                    if (permStatus == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        // Only reached when the CAMERA permission is already granted; otherwise
                        // the permission launcher asks first and its callback starts the camera.
                        takePictureLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
                    } else {
                        cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                    }
                    showOptionsDialog.value = false
                }) { Text("拍照") }
            },
            dismissButton = {
                Button(onClick = {
                    val permission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        android.Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }
                    val permStatus = ContextCompat.checkSelfPermission(context, permission)
                    if (permStatus == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        galleryLauncher.launch(intent)
                    } else {
                        storagePermissionLauncher.launch(permission)
                    }
                    showOptionsDialog.value = false
                }) { Text("从相册选择") }
            },
            title = { Text("选择图片来源") },
            text = { Text("你可以拍照或从相册选择图片") }
        )
    }

    // 每次 sexKey 改变时重新获取用户信息
    LaunchedEffect(sexKeyState.value) {
        // Effect key: the fetch reruns whenever sexKeyState changes value and is canceled if the
        // screen leaves composition before it finishes.
        try {
            // The fetch runs on the IO dispatcher, and its result is assigned back on the effect's
            // own main dispatcher, so the state write stays on the UI thread.
            val fetched = withContext(Dispatchers.IO) {
                fetchUserInfo(apiRepository)
            }
            userInfoState.value = fetched
        } catch (e: Exception) {
            // 忽略错误，保留旧数据或 null
        }
    }

    // EditScreenContent returns a function that takes the Scaffold padding, and it is called right
    // away with paddingValues.
    Scaffold(
        topBar = { EditScreenTopBar(controller) }
    ) { paddingValues ->
        EditScreenContent(
            showOptionsDialog = showOptionsDialog,
            avatarUrlState = avatarUrlState,
            userInfoState = userInfoState,
            newNickname = tempNickname,
            showNicknameDialog = showNicknameDialog,
            userNickname = userNickname,
            selectedSex = tempSex,
            userSex = userSex,
            showSexDialog = showSexDialog
        )(paddingValues)
    }

    // 当用户信息加载完成后更新本地编辑变量
    LaunchedEffect(userInfoState.value) {
        // A null value, as on first composition, changes nothing; when a UserInfo arrives, a null
        // nickname becomes an empty string so the editing state never holds null.
        userInfoState.value?.let {
            // This overwrites avatarUrlState each time userInfoState gets a new value, so a later
            // fetch replaces any avatar Url set by an upload in the meantime.
            avatarUrlState.value = it.avatar
            userNickname.value = it.nickname ?: ""
            userSex.value = it.sex
        }
    }

    if (showNicknameDialog.value) {
        // Back press and taps outside only set showNicknameDialog to false; everything
        // NicknameDialogContent does goes through the state holders passed to it.
        Dialog(
            onDismissRequest = { showNicknameDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            NicknameDialogContent(
                newNickname = tempNickname,
                showNicknameDialog = showNicknameDialog,
                apiRepository = apiRepository,
                userSex = userSex,
                avatarUrlState = avatarUrlState,
                userInfoState = userInfoState,
                userNickname = userNickname
            )
        }
    }

    if (showSexDialog.value) {
        Dialog(
            onDismissRequest = { showSexDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // Sex picker: tapping a row writes 1 or 0 into tempSex, and the marked circle is drawn
            // from tempSex on each recomposition.
            Column(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .padding(20.dp)
                    .width(300.dp)
            ) {
                Text(
                    text = "选择性别",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // 性别选择 - 单选样式
                Column(modifier = Modifier.padding(bottom = 16.dp)) {
                    // 男
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable { tempSex.value = 1 }
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The outer ring is blue when its row is selected and grey otherwise; the
                        // inner 12 dp dot is drawn only for the selected row.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .border(2.dp, if (tempSex.value == 1) ColorUtils.hexToColor("#1E88E5") else ColorUtils.hexToColor("#CCCCCC"), RoundedCornerShape(50))
                                .padding(2.dp)
                        ) {
                            if (tempSex.value == 1) {
                                Box(
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(ColorUtils.hexToColor("#1E88E5"))
                                        .align(Alignment.Center)
                                )
                            }
                        }
                        Spacer(Modifier.width(12.dp))
                        Text("男", fontSize = 16.sp)
                    }

                    // 女
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable { tempSex.value = 0 }
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Same radio drawing as the row above, compared against 0 instead of 1.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .border(2.dp, if (tempSex.value == 0) ColorUtils.hexToColor("#1E88E5") else ColorUtils.hexToColor("#CCCCCC"), RoundedCornerShape(50))
                                .padding(2.dp)
                        ) {
                            if (tempSex.value == 0) {
                                Box(
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(ColorUtils.hexToColor("#1E88E5"))
                                        .align(Alignment.Center)
                                )
                            }
                        }
                        Spacer(Modifier.width(12.dp))
                        Text("女", fontSize = 16.sp)
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel only closes the dialog and does not reset tempSex, so reopening the
                    // dialog shows the last tapped row.
                    Button(
                        onClick = { showSexDialog.value = false },
                        modifier = Modifier.padding(end = 8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ColorUtils.hexToColor("#F5F5F5"),
                            contentColor = Color.Black
                        )
                    ) {
                        Text("取消")
                    }

                    // Example: with tempSex still -1 the click is ignored; after tapping the 女 row
                    // it is 0, and updateSex runs on the IO dispatcher.
                    Button(
                        onClick = {
                            val sex = tempSex.value
                            if (sex == 0 || sex == 1) {
                                // GlobalScope is not tied to this composition, so the save keeps
                                // running after the screen leaves. The dialog is not closed here;
                                // showSexDialog is handed on to updateSex.
                                GlobalScope.launch(Dispatchers.IO) {
                                    // updateSex receives the state holders themselves rather than
                                    // their values, so it reads tempSex and the other fields when
                                    // it runs, not when the button was clicked.
                                    updateSex(
                                        apiRepository = apiRepository,
                                        userNickname = userNickname,
                                        selectedSex = tempSex,
                                        avatarUrlState = avatarUrlState,
                                        userInfo = userInfoState,
                                        userSex = userSex,
                                        showSexDialog = showSexDialog
                                    )
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ColorUtils.hexToColor("#1E88E5"),
                            contentColor = Color.White
                        )
                    ) {
                        Text("确定")
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun EditScreenPreview() {
    HsyTheme {
    }
}

/**
 * 上传图片文件到服务器
 * @param context Android Context
 * @param uri 图片URI
 * @param apiRepository API仓库实例
 * @param uploadedImageUrl 上传的图片URL状态
 * @param avatarUrlState 头像URL状态
 * @param userNickname 用户昵称
 * @param userSex 用户性别
 */
private fun uploadImageFile(
    context: Context,
    uri: Uri,
    apiRepository: ApiRepository,
    uploadedImageUrl: MutableState<String?>,
    avatarUrlState: MutableState<String?>,
    userNickname: String,
    userSex: Int
) {
    // Copying the file and the network call both run on the IO dispatcher; every failure inside is
    // caught and logged, so nothing is thrown back to the activity result callback.
    kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
        try {
            // 将URI转换为临时文件
            val tempFile = createTempFileFromUri(context, uri)
            if (tempFile == null) {
                Log.e("EditScreen", "Failed to create temp file from URI")
                // Returns only from this coroutine; nothing is uploaded and uploadFailed is not
                // called.
                return@launch
            }

            Log.d("EditScreen", "File upload started: ${tempFile.name}")

            // 上传文件到服务器
            val uploadResult = apiRepository.uploadFile(tempFile)

            if (uploadResult != null) {
                Log.d("EditScreen", "Upload result - Code: ${uploadResult.code}, Message: ${uploadResult.msg}")

                // Server codes 200 and 0 both count as success; any other code, such as 500, goes
                // to uploadFailed.
                if (uploadResult.code == 200 || uploadResult.code == 0) {
                    // 上传成功
                    Log.d("EditScreen", "Upload successful! Data: ${uploadResult.data}")

                    // 在主线程中更新 UI 状态
                    GlobalScope.launch(Dispatchers.Main) {
                        // This runs in a separate coroutine on the main dispatcher, so an
                        // exception thrown by uploadSucceeded is not caught by the try around it.
                        uploadSucceeded(
                            uploadedImageUrl = uploadedImageUrl,
                            result = uploadResult,
                            avatarUrlState = avatarUrlState,
                            apiRepository = apiRepository,
                            userNickname = userNickname,
                            userSex = userSex
                        )
                    }

                } else {
                    // 上传失败
                    Log.e("EditScreen", "Upload failed with message: ${uploadResult.msg}")
                    GlobalScope.launch(Dispatchers.Main) {
                        uploadFailed()
                    }
                }
            } else {
                // A null result only logs, and uploadFailed is not called for it.
                Log.e("EditScreen", "Upload returned null result")
            }
        } catch (e: Exception) {
            Log.e("EditScreen", "Error uploading image: ${e.message}")
            e.printStackTrace()
        }
    }
}

/**
 * 将Bitmap保存为临时文件并返回Uri
 * @param context Android Context
 * @param bitmap 图片数据
 * @return 临时文件的Uri，如果保存失败则返回null
 */
private fun saveBitmapToTempFile(context: Context, bitmap: Bitmap): Uri? {
    return try {
        // Each call makes a new file in the app cache directory whose name starts with avatar and
        // ends with .jpg, so two photos never share a file.
        val tempFile = File.createTempFile("avatar", ".jpg", context.cacheDir)
        val outputStream = FileOutputStream(tempFile)
        // Quality 100 is the highest JPEG setting; the stream is flushed and closed before the Uri
        // is returned so the next read sees the complete file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        // A file Uri, which createTempFileFromUri can open through the content resolver just like
        // a gallery content Uri.
        Uri.fromFile(tempFile)
    } catch (e: Exception) {
        Log.e("EditScreen", "Failed to save bitmap to temp file: ${e.message}")
        null
    }
}

/**
 * 从URI创建一个临时文件
 * @param context Android Context
 * @param uri 源文件URI
 * @return 创建的临时文件，如果创建失败则返回null
 */
private fun createTempFileFromUri(context: Context, uri: Uri): File? {
    return try {
        // The temp file is created before the source is opened, so it already exists even if
        // opening the Uri fails below.
        val tempFile = File.createTempFile("avatar", ".jpg", context.cacheDir)

        // openInputStream returns null when the provider gives no stream; that case falls through
        // to the run block, and use closes both streams even on an exception.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            FileOutputStream(tempFile).use { outputStream ->
                val buffer = ByteArray(4 * 1024)
                var bytesRead: Int
                // Copies in 4 KB chunks: a 10,000 byte image is read as 4096, 4096 and 1808 bytes,
                // and the next read returns -1, which ends the loop.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                outputStream.flush()
            }
        } ?: run {
            Log.e("EditScreen", "Failed to open input stream from URI")
            // A non local return from the inline run, so the whole function returns null here, not
            // just the block.
            return null
        }

        tempFile
    } catch (e: Exception) {
        Log.e("EditScreen", "Failed to create temp file from URI: ${e.message}")
        null
    }
}
