/*
 * Wraps each backend call made through NetworkService.apiService in a suspend function that turns
 * the Retrofit response into a plain result: the body's data, a Boolean, a whole CommonResult or
 * an ApiResult. Each public method catches exceptions, logs them and returns null, false or an
 * Error instead of throwing, so callers only need to test the returned value. Login-style calls
 * hand back UserData without storing it. Only refreshToken persists new tokens, through
 * saveUserData and AuthManager, and on failure clears stored auth and restarts MainActivity at the
 * login route. The private helpers reach Android only through NetworkService.appContext, so
 * without it they just log.
 */
package com.example.hsy.network

import android.content.Context
import android.content.Intent
import android.util.Log

import com.example.hsy.model.AuthData
import com.example.hsy.model.LogInInfo
import com.example.hsy.network.BodyModel.BindMobileLoginReq
import com.example.hsy.network.BodyModel.ChangeMobileReq
import com.example.hsy.network.BodyModel.ChangePasswordReq
import com.example.hsy.network.BodyModel.LoginReq
import com.example.hsy.network.BodyModel.SmsCodeReq
import com.example.hsy.network.BodyModel.SocialPlatformLoginReq
import com.example.hsy.network.BodyModel.UpdateUserInfoReq
import com.example.hsy.network.BodyModel.resetPasswordReq
import com.example.hsy.network.BodyModel.shareBody
import com.example.hsy.page.DeepLinkManager
import com.example.hsy.page.LOGIN_ROUTE
import com.example.hsy.page.MainActivity
import com.example.hsy.util.AuthManager

import java.io.File

import kotlinx.coroutines.CancellationException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Has no fields of its own. Every method goes through the shared NetworkService.apiService, so
 * separate instances behave the same way.
 */
class ApiRepository {

    /**
     * A non-2xx status, a missing body, missing data and an exception all return null, so the
     * caller cannot tell them apart. An empty list means the server answered with no plates.
     */
    suspend fun getPlateList(): List<Plate>? {
        return try {
            val response = NetworkService.apiService.getPlateList()
            Log.d("UserRepository", "获取到版面列表响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "版面列表响应数据: ${plateResponse?.data}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取版面列表失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取版面列表异常", e)
            null
        }
    }
    /**
     * Success is judged by the body's business code. A 2xx reply whose code is not 0, or whose
     * body is missing, gives false just like an HTTP failure or an exception.
     */
    suspend fun shareApi(infoId: Int): Boolean {
        return try {
            // shareBody carries only the info id. The log label says infoid, but it prints the
            // whole request object.
            val shareRequest = shareBody(infoId = infoId)
            Log.d("ApiRepository", "调用分享接口, infoid: $shareRequest")

            val response = NetworkService.apiService.shareApi(shareRequest)
            Log.d("ApiRepository", "分享接口响应: $response")

            if (response.isSuccessful) {
                val shareResponse = response.body()
                Log.d("ApiRepository", "分享接口响应数据: $shareResponse")

                // 返回成功状态（如果有业务逻辑判断的话）
                shareResponse?.code == 0
            } else {
                Log.e("ApiRepository", "分享接口失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "分享接口异常: ${e.message}", e)
            false
        }
    }
    /**
     * Reuses the shareBody request type, because this endpoint also takes only the info id. The
     * result follows the same code == 0 rule as shareApi.
     */
    suspend fun clickPlateApi(infoId: Int): Boolean {
        return try {
            val clickRequest = shareBody(infoId = infoId)
            Log.d("ApiRepository", "调用稿件点击接口, infoid: $clickRequest")

            val response = NetworkService.apiService.clickPlateApi(clickRequest)
            Log.d("ApiRepository", "稿件点击接口响应: $response")

            if (response.isSuccessful) {
                val clickResponse = response.body()
                Log.d("ApiRepository", "稿件点击接口响应数据: $clickResponse")

                // 返回成功状态（如果有业务逻辑判断的话）
                clickResponse?.code == 0
            } else {
                Log.e("ApiRepository", "稿件点击接口失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "稿件点击接口异常: ${e.message}", e)
            false
        }
    }
    /**
     * With the defaults, getPlateAllMessage(5) requests id 5, pageNo 1 and pageSize 3. A caller
     * that wants the next page passes pageNo 2 explicitly, because nothing here tracks paging. The
     * returned page's total is only logged.
     */
    suspend fun getPlateAllMessage(id: Int, pageNo: Int = 1, pageSize: Int = 3): PlateRespVOs? {
        return try {
            val response = NetworkService.apiService.getPlateAllMessage(id, pageNo, pageSize)
            Log.d("ApiRepository", "获取到版面下内容响应: id=$id, pageNo=$pageNo, pageSize=$pageSize, response=$response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                val plateRespVOs = plateResponse?.data
                Log.d("ApiRepository", "版面下内容响应数据: $plateRespVOs, total=${plateRespVOs?.total}")
                plateRespVOs
            } else {
                Log.e("ApiRepository", "获取版面下内容失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取版面下内容异常", e)
            null
        }
    }
    /**
     * Fetches one item by id and returns the body's data as is. HTTP failure, missing body,
     * missing data and exceptions all collapse into null.
     */
    suspend fun getInfo(id: Int): infoRespVOS? {
        return try {
            val response = NetworkService.apiService.getInfo(id)
            Log.d("ApiRepository", "获取到稿件内容响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "稿件内容响应数据: ${plateResponse?.data}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取稿件内容失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取稿件内容异常", e)
            null
        }
    }
    suspend fun getInfoPage(pageNo: Int): SecondPlate? {
        return try {
            // The first two arguments are fixed strings, so only the page number varies between
            // calls. getAllMessageSecond returns the same SecondPlate type with an id and page
            // size chosen by the caller.
            val response = NetworkService.apiService.getInfoPage("2", "1", pageNo)
            Log.d("ApiRepository", "获取到稿件分页列表响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "稿件分页列表响应数据: ${plateResponse?.data}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取稿件分页列表失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取稿件分页列表异常", e)
            null
        }
    }
    suspend fun getSearchPage(title: String, type: String, pageNo: Int): SearchInfo? {
        return try {
            // title and type are passed through unchanged, including empty strings, while the
            // third argument is fixed to "1" like the fixed values in getInfoPage.
            val response = NetworkService.apiService.getSearchPage(title, type, "1", pageNo)
            Log.d("ApiRepository", "获取到搜索稿件分页列表响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "搜索稿件分页列表响应数据: ${plateResponse?.data}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取搜索稿件分页列表失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取搜索稿件分页列表异常", e)
            null
        }
    }
    /**
     * Unlike getPlateAllMessage, pageNo and pageSize have no defaults here and must always be
     * given.
     */
    suspend fun getAllMessageSecond(id: Int, pageNo: Int,pageSize: Int): SecondPlate? {
        return try {
            Log.d("ApiRepository", "开始请求 getAllMessageSecond id=$id, pageNo=$pageNo")
            val response = NetworkService.apiService.getAllMessageSecond(id, pageNo,pageSize)
            Log.d("ApiRepository", "获取到二级版面内容响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "二级版面内容响应数据: ${plateResponse?.data}")
                // 记录处理成功的日志
                if (plateResponse != null) {
                    Log.d("ApiRepository", "getAllMessageSecond 响应数据: name=${plateResponse.data?.name}, id=${plateResponse.data?.id}")
                }
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取二级版面内容失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取二级版面内容异常", e)
            null
        }
    }
    /**
     * type, code and state are packed positionally into SocialPlatformLoginReq in that order. The
     * body's data is returned whatever its code, so only the presence of data decides success.
     */
    suspend fun socialPlatformLogin(type: Int, code: String, state: String): UserData? {
        return try {
            val request = SocialPlatformLoginReq(type, code, state)
            val response = NetworkService.apiService.socialPlatformLogin(request)
            Log.d("ApiRepository", "获取到社交平台登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "社交平台登录响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "社交平台登录失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "社交平台登录异常", e)
            null
        }
    }
    /**
     * Has three outcomes. It returns true when a 2xx body carries data, false when a 2xx body
     * lacks data, and null on an HTTP failure or exception. Callers must handle null separately
     * from false.
     */
    suspend fun sendSmsCode(mobile: String, scene: Int): Boolean? {
        return try {
            // 直接发送单一 JSON body（不做包装）
            val body = SmsCodeReq(mobile, scene)
            val response = NetworkService.apiService.sendSmsCode(body)
            Log.d("ApiRepository", "body: $body")
            Log.d("ApiRepository", "获取到发送短信验证码响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "发送短信验证码响应数据: $plateResponse")
                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "发送短信验证码失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "发送短信验证码异常", e)
            null
        }
    }
    /**
     * Sends the mobile number, SMS code and scene together with the social login's type, code and
     * state in one request. The returned UserData is not saved here. The caller decides whether to
     * persist it.
     */
    suspend fun bindMobileLogin(
        mobile: String,
        smsCode: String,
        scene: Int,
        socialType:Int,
        code:String ,
        state:String
    ): UserData? {
        return try {
            // BindMobileLoginReq is built positionally, so its parameter order must match mobile,
            // smsCode, scene, socialType, code, state exactly.
            val body = BindMobileLoginReq(mobile,smsCode,scene, socialType,code,state)
            Log.d("ApiRepository", "绑定手机号body: mobile=$mobile, scene=$scene, socialType=$socialType")
            val response = NetworkService.apiService.bindMobileLogin(body)
            Log.d("ApiRepository", "获取到绑定手机号登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "绑定手机号登录响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "绑定手机号登录失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "绑定手机号登录异常", e)
            null
        }
    }

    /**
     * scene and type are fixed at 1. The social fields of LoginReq are omitted and take their
     * default values, which is what separates this call from smsLoginWithSocialPlatform on the
     * same endpoint.
     */
    suspend fun smsLogin(
        mobile: String,
        smsCode: String
    ): UserData? {
        return try {
            val body = LoginReq(
                mobile = mobile,
                smsCode = smsCode,
                scene = 1,
                type=1

            )
            Log.d("ApiRepository", "普通短信登录body: mobile=$mobile")
            val response = NetworkService.apiService.smsLogin(body)
            Log.d("ApiRepository", "获取到普通短信登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "普通短信登录响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "普通短信登录失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "普通手机号验证码登录异常", e)
            null
        }
    }

    /**
     * Uses the same smsLogin endpoint as smsLogin, adding socialType, code and state, so one
     * endpoint serves both plain and social-linked SMS login. The result is not persisted here
     * either.
     */
    suspend fun smsLoginWithSocialPlatform(
        mobile: String,
        smsCode: String,
        socialType: Int,
        code: String,
        state: String
    ): UserData? {
        return try {
            val body = LoginReq(
                mobile = mobile,
                smsCode = smsCode,
                scene = 1,
                type=1,
                socialType = socialType,
                state = state,
                code = code
            )
            Log.d("ApiRepository", "短信登录body: mobile=$mobile, socialType=$socialType")
            val response = NetworkService.apiService.smsLogin(body)
            Log.d("ApiRepository", "获取到短信登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "短信登录响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "短信登录失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "绑定手机号登录异常", e)
            null
        }
    }
    /**
     * Only notifies the server. clearUserData is not called, so stored tokens in AuthManager stay
     * until something else clears them. Success is judged by non-null data, as the existing
     * comment says.
     */
    suspend fun logout(): Boolean {
        return try {
            val response = NetworkService.apiService.logout()
            Log.d("ApiRepository", "获取到退出登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "退出登录响应数据: $plateResponse")
                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "退出登录失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "退出登录异常", e)
            false
        }
    }
    /**
     * Builds resetPasswordReq with named arguments, so the order of the parameters here does not
     * have to match the request class. Only the mobile number is logged.
     */
    suspend fun resetPassword(mobile: String, code: String, password: String): Boolean {
        return try {
            val body = resetPasswordReq(mobile=mobile, code=code, password=password)
            Log.d("ApiRepository", "重置密码body: mobile=$mobile")
            val response = NetworkService.apiService.resetPassword(body)
            Log.d("ApiRepository", "获取到重置密码响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "重置密码响应数据: $plateResponse")
                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "重置密码失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "重置密码异常", e)
            false
        }
    }
    /**
     * smsCode is passed explicitly as null and password is set instead. scene and type use the
     * same fixed 1 as smsLogin, but the call goes to the passwordLogin endpoint.
     */
    suspend fun passwordLogin(mobile: String, password: String): UserData? {
        return try {
            val body = LoginReq(mobile = mobile, smsCode = null, password = password, scene = 1, type = 1)
            Log.d("ApiRepository", "密码登录body: mobile=$mobile")
            val response = NetworkService.apiService.passwordLogin(body)
            Log.d("ApiRepository", "获取到密码登录响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "密码登录响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "密码登录失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "密码登录异常", e)
            null
        }
    }
    /**
     * Returns the whole CommonResult rather than just its data, so the caller checks the business
     * code and reads the string payload itself. A null directory is passed to the service
     * unchanged.
     */
    suspend fun uploadFile(file: File, directory: String? = null): CommonResult<String>? {
        return try {
            // 创建文件请求体
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

            // file.length() returns 0 for a missing file, so this line logs 0 bytes. The read
            // failure then surfaces while the request body is written, inside the call, and lands
            // in the catch below.
            Log.d("ApiRepository", "准备上传文件: ${file.name}, 大小: ${file.length()}字节, 目录: ${directory ?: "默认"}")

            val response = NetworkService.apiService.uploadFile(body, directory)
            Log.d("ApiRepository", "获取到文件上传响应: $response")

            if (response.isSuccessful) {
                val commonResult = response.body()
                Log.d("ApiRepository", "文件上传成功，响应数据: $commonResult")
                commonResult
            } else {
                Log.e("ApiRepository", "文件上传失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "文件上传异常", e)
            null
        }
    }
    /**
     * Handles an expired session that the server reports inside a 2xx body. A business code of 401
     * triggers one refreshToken call and, if that returns data, one repeat of the same request.
     */
    suspend fun getUserInfo(): UserInfo? {
        return try {
            Log.d("ApiRepository", "开始请求用户信息接口 getUserInfo")
            val response = NetworkService.apiService.getUserInfo()

            Log.d("ApiRepository", "getUserInfo 请求完成 - 状态码: ${response.code()}, 状态消息: ${response.message()}")
            Log.d("ApiRepository", "响应是否成功: ${response.isSuccessful}")

            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "用户信息响应数据完整内容: $plateResponse")

                // 添加更多详细的响应信息
                plateResponse?.let {
                    Log.d("ApiRepository", "响应状态码: ${it.code}")
                    Log.d("ApiRepository", "响应消息: ${it.msg}")
                    Log.d("ApiRepository", "响应数据: ${it.data}")
                    // Only one retry is made. If the refresh returns null or the retry is not 2xx,
                    // control falls through and returns the first response's data.
                    if(it.code==401) {
                        // refreshToken may itself clear stored auth and open the login screen
                        // before returning null. In that case getUserInfo still returns normally.
                        val refreshResult = refreshToken()
                        if (refreshResult != null) {
                            // 刷新成功，重新请求用户信息
                            val retryResponse = NetworkService.apiService.getUserInfo()
                            if (retryResponse.isSuccessful) {
                                // This return exits getUserInfo straight from inside let, skipping
                                // the plateResponse?.data below. A successful retry with a null
                                // body or null data returns null.
                                return retryResponse.body()?.data
                            }
                        }
                    }
                }

                plateResponse?.data
            } else {
                // errorBody().string() consumes the one-shot OkHttp body, so the error content can
                // be read only once. Here it is used only for the log.
                val errorBody = response.errorBody()?.string()
                Log.e("ApiRepository", "获取用户信息失败 - 状态码: ${response.code()}, 错误内容: $errorBody")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取用户信息异常 - 错误类型: ${e.javaClass.simpleName}, 错误消息: ${e.message}")
            Log.e("ApiRepository", "异常堆栈:", e)
            null
        }
    }
    /**
     * Returns the new UserData only when the HTTP call succeeds with code 0 and non-null data. A
     * missing token, an HTTP failure or an exception also sends the user to the login screen. A
     * successful HTTP response with any other code returns null without redirecting. A cancelled
     * caller is cancelled here too, with the stored login kept.
     */
    suspend fun refreshToken(): UserData? {
        // Callers such as getUserInfo only check for a non-null result. The side effects of
        // clearing auth and navigating happen inside this method.
        return try {
            Log.d("ApiRepository", "开始刷新令牌 refreshToken")

            // 从本地存储获取refreshToken
            val refreshToken = getRefreshToken()

            // isNullOrEmpty also catches the null that getRefreshToken returns when no context is
            // available. navigateToLoginPage then needs that same context, so in that case it only
            // logs, and nothing is cleared or opened.
            if (refreshToken.isNullOrEmpty()) {
                Log.e("ApiRepository", "refreshToken为空，无法刷新令牌")
                // refreshToken为空时直接跳转到登录页面
                navigateToLoginPage()
                return null
            }

            // Only the last six characters are logged, behind a fixed mask. A token shorter than
            // six characters is logged in full after the mask.
            Log.d("ApiRepository", "使用refreshToken: ${"***" + refreshToken.takeLast(6)} 进行令牌刷新")

            val response = NetworkService.apiService.refreshToken(refreshToken)

            Log.d("ApiRepository", "refreshToken 请求完成 - 状态码: ${response.code()}, 状态消息: ${response.message()}")
            Log.d("ApiRepository", "响应是否成功: ${response.isSuccessful}")

            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "刷新令牌响应数据: code=${plateResponse?.code}, msg=${plateResponse?.msg}")

                // 添加更多详细的响应信息
                plateResponse?.let {
                    Log.d("ApiRepository", "响应状态码: ${it.code}")
                    Log.d("ApiRepository", "响应消息: ${it.msg}")
                    Log.d("ApiRepository", "响应数据是否为空: ${it.data == null}")

                    // Both conditions are required. A code of 0 with null data, or data with a
                    // non-zero code, falls through to the null below without saving or
                    // redirecting.
                    if (it.code == 0 && it.data != null) {
                        // 刷新成功，保存新的令牌信息
                        val newUserData = it.data
                        // 更新本地存储的用户数据
                        saveUserData(newUserData)
                        Log.d("ApiRepository", "令牌刷新成功，已更新本地存储的token和refreshToken")
                        // saveUserData only logs its own failures. The new data is therefore
                        // returned even if it could not be persisted, and later reads of
                        // AuthManager may still see the old tokens.
                        return newUserData
                    }
                }

                null
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e("ApiRepository", "刷新令牌失败 - 状态码: ${response.code()}, 错误内容: $errorBody")

                // 令牌刷新失败，跳转到登录页面
                navigateToLoginPage()
                null
            }
        } catch (e: CancellationException) {
            // This clause must stay above the generic catch. Without it, the Exception branch
            // would clear auth and open the login page for a caller that was merely cancelled.
            throw e
        } catch (e: Exception) {
            Log.e("ApiRepository", "刷新令牌异常 - 错误类型: ${e.javaClass.simpleName}, 错误消息: ${e.message}")
            Log.e("ApiRepository", "异常堆栈:", e)

            // 发生异常时跳转到登录页面
            navigateToLoginPage()
            null
        }
    }
    /**
     * The failure branch logs response.message(), the HTTP status text, rather than the numeric
     * code used by most other methods.
     */
    suspend fun getPlayUrl(videoId: String): playInfoList? {
        return try {
            val response = NetworkService.apiService.getPlayUrl(videoId)
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.e("ApiRepository", "获取播放URL: $plateResponse")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取播放URL失败: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取播放URL异常: ${e.message}", e)
            null
        }
    }
    /**
     * All three fields are sent on every call, so a caller changing only the nickname must still
     * pass the current sex and avatar. Success means non-null data.
     */
    suspend fun updateUserInfo(nickname: String, sex: Int, avatar: String): Boolean {
        return try {
            val request = UpdateUserInfoReq(nickname = nickname, sex = sex, avatar = avatar)
            Log.d("ApiRepository", "修改基本信息body: $request")

            val response = NetworkService.apiService.updateUserInfo(request)
            Log.d("ApiRepository", "获取到修改基本信息响应: $response")

            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "修改基本信息响应数据: $plateResponse")

                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "修改基本信息失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "修改基本信息异常", e)
            false
        }
    }
    /**
     * The verification code is taken as an Int, unlike the String codes elsewhere, so callers
     * convert the entered text before calling.
     */
    suspend fun changeMobile(mobile: String, code: Int): Boolean {
        return try {
            val request = ChangeMobileReq(mobile = mobile, code = code)
            Log.d("ApiRepository", "修改手机号body: mobile=$mobile")

            val response = NetworkService.apiService.changeMobile(request)
            Log.d("ApiRepository", "获取到修改手机号响应: $response")

            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "修改手机号响应数据: $plateResponse")

                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "修改手机号失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "修改手机号异常", e)
            false
        }
    }
    /**
     * The parameters come password first, but the request is built with named arguments, so
     * swapping them at the call site is the only way to mix them up. Neither value is logged.
     */
    suspend fun changePassword(password: String, code: String): Boolean {
        return try {
            val request = ChangePasswordReq(code = code, password = password)
            Log.d("ApiRepository", "发起修改密码请求")

            val response = NetworkService.apiService.changePassword(request)
            Log.d("ApiRepository", "获取到修改密码响应: $response")

            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "修改密码响应数据: $plateResponse")

                // 成功仅以 data 是否非空来判断，不使用 code/msg
                plateResponse?.data != null
            } else {
                Log.e("ApiRepository", "修改密码失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "修改密码异常", e)
            false
        }
    }
    /**
     * send-sms-code as an ApiResult: Success when data is present, else Error with the server's msg.
     */
    suspend fun sendMessage(context: Context, scene: Int, mobile: String): ApiResult<Boolean> {
        // Unlike sendSmsCode, isSuccessful is not checked. Retrofit gives a null body for a
        // non-2xx reply, which becomes an Error with an empty message. The context parameter is
        // not read.
        return try {
            val plateResponse = NetworkService.apiService.sendSmsCode(SmsCodeReq(mobile, scene)).body()
            Log.d("ApiRepository", "发送短信验证码响应数据: $plateResponse")
            // An empty string is the Error message whenever the body or its msg is missing. An
            // exception's message is used the same way in the catch.
            if (plateResponse?.data != null) ApiResult.Success(true) else ApiResult.Error(plateResponse?.msg ?: "")
        } catch (e: Exception) {
            Log.e("ApiRepository", "发送短信验证码异常", e)
            ApiResult.Error(e.message ?: "")
        }
    }
    /**
     * update-password with the form's code and password as an ApiResult, like sendMessage.
     */
    suspend fun modifyPassword(context: Context, info: LogInInfo): ApiResult<Boolean> {
        // Only info.verifyCode and info.password are read from the form. As in sendMessage, a
        // non-2xx reply gives a null body and an Error with an empty message.
        return try {
            val request = ChangePasswordReq(code = info.verifyCode, password = info.password)
            val plateResponse = NetworkService.apiService.changePassword(request).body()
            Log.d("ApiRepository", "修改密码响应数据: $plateResponse")
            if (plateResponse?.data != null) ApiResult.Success(true) else ApiResult.Error(plateResponse?.msg ?: "")
        } catch (e: Exception) {
            Log.e("ApiRepository", "修改密码异常", e)
            ApiResult.Error(e.message ?: "")
        }
    }
    /**
     * Returns the album header's data, or null on HTTP failure, missing body or exception. The id
     * is passed through as a String.
     */
    suspend fun getAlbumHeader(id: String): album? {
        return try {
            val response = NetworkService.apiService.getAlbumHeader(id)
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.e("ApiRepository", "获取专辑头信息: $plateResponse")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取专辑头信息失败: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取专辑头信息异常: ${e.message}", e)
            null
        }
    }
    /**
     * albumId, pageNo and pageSize are all Strings passed through unchanged, so the caller formats
     * the page numbers, for example "1" and "10".
     */
    suspend fun getAlbumInfo(albumId: String, pageNo: String, pageSize: String): albumPlate? {
        return try {
            val response = NetworkService.apiService.getAlbumInfo(albumId, pageNo, pageSize)
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.e("ApiRepository", "获取专辑信息: $plateResponse")
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取专辑信息失败: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取专辑信息异常: ${e.message}", e)
            null
        }
    }
    /**
     * The third argument is fixed to "1". The extra log reports total and list size, whose
     * null-safe access makes a missing list show as null.
     */
    suspend fun getLiveRoomPage(pageNo: Int, pageSize: Int): LiveRoomPage? {
        return try {
            Log.d("ApiRepository", "开始请求 getLiveRoomPage pageNo=$pageNo, pageSize=$pageSize")
            val response = NetworkService.apiService.getLiveRoomPage(pageNo, pageSize, "1")
            Log.d("ApiRepository", "获取到直播间分页列表响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "直播间分页列表响应数据: ${plateResponse?.data}")
                // 记录处理成功的日志
                if (plateResponse != null) {
                    Log.d("ApiRepository", "getLiveRoomPage 响应数据: total=${plateResponse.data?.total}, list size=${plateResponse.data?.list?.size}")
                }
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取直播间分页列表失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取直播间分页列表异常", e)
            null
        }
    }
    /**
     * Returns the room's data. The logged liveName and status come from the same object that is
     * returned.
     */
    suspend fun getLiveRoomInfo(id: Int): LiveRoom? {
        return try {
            Log.d("ApiRepository", "开始请求 getLiveRoomInfo id=$id")
            val response = NetworkService.apiService.getLiveRoomInfo(id)
            Log.d("ApiRepository", "获取到直播间详情响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "直播间详情响应数据: ${plateResponse?.data}")
                // 记录处理成功的日志
                if (plateResponse != null) {
                    Log.d("ApiRepository", "getLiveRoomInfo 响应数据: liveName=${plateResponse.data?.liveName}, status=${plateResponse.data?.status}")
                }
                plateResponse?.data
            } else {
                Log.e("ApiRepository", "获取直播间详情失败: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取直播间详情异常", e)
            null
        }
    }
    /**
     * Judged by business code 0, like shareApi. A 2xx reply with any other code, or with no body,
     * returns false.
     */
    suspend fun increaseCurrentViewerCount(id: Int): Boolean {
        return try {
            Log.d("ApiRepository", "开始请求 increaseCurrentViewerCount id=$id")
            val response = NetworkService.apiService.increaseCurrentViewerCount(id)
            Log.d("ApiRepository", "增加直播间现有人数响应: $response")
            if (response.isSuccessful) {
                val plateResponse = response.body()
                Log.d("ApiRepository", "增加直播间现有人数响应数据: $plateResponse")
                plateResponse?.code == 0  // 返回是否成功
            } else {
                Log.e("ApiRepository", "增加直播间现有人数失败: ${response.code()}")
                false
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "增加直播间现有人数异常", e)
            false
        }
    }
    /**
     * Order matters here. Stored auth is cleared first and the route is set on DeepLinkManager
     * before startActivity, so the restarted MainActivity opens the login route without the old
     * login data.
     */
    private fun navigateToLoginPage() {
        try {
            Log.d("ApiRepository", "准备跳转到登录页面")

            // 使用Application上下文来跳转，确保在正确的上下文中执行
            val appContext = getAppContext()
            if (appContext != null) {
                // 先清除本地登录数据
                clearUserData()

                // 跳转到登录页面，并清空原有任务栈
                // MainActivity opens the login route that DeepLinkManager holds.
                DeepLinkManager.setRoute(LOGIN_ROUTE)
                val intent = Intent(appContext, MainActivity::class.java)
                // NEW_TASK is required when starting an activity from a non-activity context.
                // CLEAR_TASK removes the existing activities, so Back does not return to screens
                // that were open before.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                appContext.startActivity(intent)
                Log.d("ApiRepository", "已成功跳转到登录页面")

            } else {
                Log.e("ApiRepository", "无法获取应用上下文，无法跳转登录页面")
            }
        } catch (e: Exception) {
            // Failures here are only logged. refreshToken still returns null, and the user stays
            // on the current screen.
            Log.e("ApiRepository", "跳转登录页面失败: ${e.message}", e)
        }
    }

    /**
     * Any exception while reading NetworkService.appContext is turned into null. Every helper
     * below treats that the same way as having no context.
     */
    private fun getAppContext(): Context? {
        return try {
            // 从NetworkService获取应用上下文，用于后续的跳转操作
            NetworkService.appContext
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取应用上下文异常: ${e.message}")
            null
        }
    }

    /**
     * Delegates the actual clearing to AuthManager. Without a context, or on an exception, nothing
     * is cleared and only a log line is written.
     */
    private fun clearUserData() {
        try {
            Log.d("ApiRepository", "清除用户登录数据")

            // 获取应用上下文
            val appContext = getAppContext()
            if (appContext != null) {
                // 使用AuthManager清除认证数据
                AuthManager.clearAuthData(appContext)
                Log.d("ApiRepository", "使用AuthManager成功清除用户数据")
            } else {
                Log.e("ApiRepository", "无法获取应用上下文，无法清除用户数据")
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "清除用户数据异常: ${e.message}", e)
        }
    }

    /**
     * Returns null in three cases: no context, an exception, or no token stored in AuthManager.
     * refreshToken treats all three the same way and sends the user to login.
     */
    private fun getRefreshToken(): String? {
        try {
            val appContext = getAppContext()
            if (appContext != null) {
                // 从AuthManager获取refreshToken
                val refreshToken = AuthManager.getRefreshToken(appContext)
                Log.d("ApiRepository", "从AuthManager获取refreshToken: ${refreshToken?.let { "***" + it.takeLast(6) } ?: "null"}")
                return refreshToken
            } else {
                Log.e("ApiRepository", "无法获取应用上下文，无法获取refreshToken")
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "获取refreshToken异常: ${e.message}", e)
        }
        return null
    }

    /**
     * Only the four AuthData fields are copied from UserData. Failures are only logged, so
     * refreshToken cannot tell whether the save happened.
     */
    private fun saveUserData(userData: UserData) {
        try {
            Log.d("ApiRepository", "保存用户数据到本地存储: userId=${userData.userId}")

            // 获取应用上下文
            val appContext = getAppContext()
            if (appContext != null) {
                // 使用AuthManager保存认证数据
                // 从UserData中获取需要的字段
                val token = userData.accessToken
                val refreshToken = userData.refreshToken
                val userId = userData.userId
                val openId = userData.openid

                // No other UserData fields are kept.
                val authData = AuthData(
                    userId = userId,
                    openid = openId,
                    accessToken = token,
                    refreshToken = refreshToken
                )
                AuthManager.saveAuthData(appContext, authData)
                Log.d("ApiRepository", "使用AuthManager成功保存用户数据")
            } else {
                Log.e("ApiRepository", "无法获取应用上下文，无法保存用户数据")
            }
        } catch (e: Exception) {
            Log.e("ApiRepository", "保存用户数据异常: ${e.message}", e)
        }
    }

}
