/*
 * Suspends on the repository's user-info request and returns its result unchanged.
 */
package com.example.hsy.page.Mine

import com.example.hsy.network.ApiRepository

suspend fun fetchUserInfo(repository: ApiRepository) = repository.getUserInfo()
