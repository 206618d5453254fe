/*
 * Declares the app's HTTP endpoints for Retrofit: each suspend function is one request, with path,
 * method and query or body taken from its annotations. Paths without a leading slash resolve under
 * the Retrofit base URL, while those starting with "/app-api/" resolve from the host root. Every
 * call returns a Retrofit Response, so non-2xx replies arrive as values rather than exceptions,
 * and callers check isSuccessful before unwrapping the PlateResponse, smsResponse or CommonResult
 * envelope. Defaults such as pageNo 1 and pageSize 3 in getPlateAllMessage fill omitted arguments,
 * and a null directory in uploadFile is left out of the query.
 */
package com.example.hsy.network

import com.example.hsy.network.BodyModel.BindMobileLoginReq
import com.example.hsy.network.BodyModel.ChangeMobileReq
import com.example.hsy.network.BodyModel.ChangePasswordReq
import com.example.hsy.network.BodyModel.LoginReq
import com.example.hsy.network.BodyModel.SmsCodeReq
import com.example.hsy.network.BodyModel.SocialPlatformLoginReq
import com.example.hsy.network.BodyModel.UpdateUserInfoReq
import com.example.hsy.network.BodyModel.resetPasswordReq
import com.example.hsy.network.BodyModel.shareBody

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

// 定义 API 接口
interface ApiService {
    // 密码登录
    @POST("member/auth/login")
    suspend fun passwordLogin(@Body body: LoginReq): Response<PlateResponse<UserData>>

    // 短信登录
    @POST("member/auth/sms-login")
    suspend fun smsLogin(@Body body: LoginReq): Response<PlateResponse<UserData>>

    // 第三方登录
    @POST("member/auth/social-platform-login")
    suspend fun socialPlatformLogin(@Body body: SocialPlatformLoginReq): Response<PlateResponse<UserData>>

    // 短信登录带第三方登录
    @POST("member/auth/sms-login")
    suspend fun smsLoginWithSocialPlatform(@Body body: LoginReq): Response<PlateResponse<UserData>>

    // 发送短信验证码
    @POST("member/auth/send-sms-code")
    suspend fun sendSmsCode(@Body body: SmsCodeReq): Response<smsResponse<Unit>>

    // 刷新 Token
    @POST("member/auth/refresh-token")
    suspend fun refreshToken(@Query("refreshToken") refreshToken: String): Response<PlateResponse<UserData>>

    // 退出登录
    @POST("member/auth/logout")
    suspend fun logout(): Response<smsResponse<Unit>>

    // 绑定手机号登录
    @POST("member/auth/bind-mobile-login")
    suspend fun bindMobileLogin(@Body body: BindMobileLoginReq): Response<PlateResponse<UserData>>

    /**
     * Takes no arguments and returns UserInfo in the same PlateResponse envelope as
     * updateUserInfo, so both replies can share one unwrap step.
     */
    @GET("member/user/get")
    suspend fun getUserInfo(): Response<PlateResponse<UserInfo>>

    // 更新用户信息
    @PUT("member/user/update")
    suspend fun updateUserInfo(@Body body: UpdateUserInfoReq): Response<PlateResponse<UserInfo>>

    // 上传文件
    @Multipart
    @POST("infra/file/upload")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Query("directory") directory: String? = null
    ): Response<CommonResult<String>>

    /**
     * The smsResponse<Unit> reply carries no payload, so callers learn only success or failure
     * from the HTTP status and the envelope.
     */
    @PUT("member/user/reset-password")
    suspend fun resetPassword(@Body body: resetPasswordReq): Response<smsResponse<Unit>>

    /**
     * Like resetPassword, this PUT sends only its ChangePasswordReq body and gets no user data
     * back.
     */
    @PUT("member/user/update-password")
    suspend fun changePassword(@Body body: ChangePasswordReq): Response<smsResponse<Unit>>

    /**
     * Returns no updated profile, so any locally kept phone number has to be refreshed separately,
     * for example through getUserInfo.
     */
    @PUT("member/user/update-mobile")
    suspend fun changeMobile(@Body body: ChangeMobileReq): Response<smsResponse<Unit>>

    //获取红区信息，第一列表
    @GET("red/plate/list")
    suspend fun getPlateList(): Response<PlateResponse<List<Plate>>>

    //获取信息管理page分类列表信息
    @GET("red/info/page")
    suspend fun getInfoPage(@Query("type") type: String,@Query("language") language: String,@Query("pageNo") pageNo: Int): Response<PlateResponse<SecondPlate>>

    //获取红区内容列表
    @GET("red/plate/allMessage")
    suspend fun getPlateAllMessage(
        @Query("id") id: Int,
        @Query("pageNo") pageNo: Int = 1,
        @Query("pageSize") pageSize: Int = 3
    ): Response<PlateResponse<PlateRespVOs>>

    //获取二级页面内容
    @GET("red/plate/allMessageSecond")
    suspend fun getAllMessageSecond(@Query("id") id:Int,@Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int): Response<PlateResponse<SecondPlate>>


    //搜索信息列表数据
    @GET("red/info/page")
     suspend fun getSearchPage(
        @Query("title") title: String,
        @Query("type") type:String,
        @Query("language") language: String,
        @Query("pageNo") pageNo:Int
    ): Response<PlateResponse<SearchInfo>>


    //专辑头部信息
    @GET("red/album/page")
    suspend fun getAlbumHeader(
        @Query("id") id:String
    ): Response<PlateResponse<album>>

    //专辑数据
    @GET("red/album/pageAlbumInfo")
    suspend fun getAlbumInfo(
        @Query("albumId") albumId:String,
        @Query("pageNo") pageNo:String,
        @Query("pageSize") pageSize:String
    ): Response<PlateResponse<albumPlate>>

    //详情数据
    @GET("red/info/get")
    suspend fun getInfo(
        @Query("id") id:Int
    ):Response<PlateResponse<infoRespVOS>>

    //点赞数据
    @POST("/app-api/red/click/clickCount")
    suspend fun clickPlateApi(
        @Body request: shareBody
    ): Response<smsResponse<Unit>>

    //转发数据
    @POST("/app-api/red/forward/forwardCount")
    suspend fun shareApi(
       @Body request: shareBody
    ): Response<smsResponse<Unit>>

    //获取直播间数据
    @GET("/app-api/red/live-room/page")
    suspend fun getLiveRoomPage(
        @Query("pageNo") pageNo:Int,
        @Query("pageSize") pageSize:Int,
        @Query("language") language:String
    ): Response<PlateResponse<LiveRoomPage>>

    /**
     * With a leading slash this path skips any path part of the base URL, unlike relative paths
     * such as "red/plate/list".
     */
    @GET("/app-api/red/live-room/getInfo")
    suspend fun getLiveRoomInfo(
        @Query("id") id:Int
    ): Response<PlateResponse<LiveRoom>>

    /**
     * The reply carries no data; each invocation is a separate request, so calling it again or
     * retrying repeats it.
     */
    @GET("/app-api/red/live-room/increase-current-viewer-count")
    suspend fun increaseCurrentViewerCount(
        @Query("id") id:Int
    ): Response<PlateResponse<Unit>>
    /**
     * Unlike the Int ids used elsewhere, videoId is a String, and the path is relative to the base
     * URL.
     */
    @GET("red/info/getPlayInfo")
    suspend fun getPlayUrl(
        @Query("videoId") videoId:String
    ): Response<PlateResponse<playInfoList>>
}
