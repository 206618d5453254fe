/*
 * Forwards to the repository's user-info call and returns its nullable result.
 */
package com.example.hsy.page.Mine.Setting.Edit

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo

// 获取用户信息
suspend fun fetchUserInfo(apiRepository: ApiRepository): UserInfo? {
    return apiRepository.getUserInfo()
}
