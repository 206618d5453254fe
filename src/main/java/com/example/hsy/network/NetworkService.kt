/*
 * Builds the app's single Retrofit ApiService lazily, with an OkHttp interceptor that adds a
 * Bearer Authorization header. The header is added only when init has stored a context and
 * AuthManager returns a non-empty token. init only stores the application context, so it may run
 * before or after the first use, because the token is looked up again on every request.
 */
package com.example.hsy.network

import android.content.Context
import com.example.hsy.util.AuthManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the one Retrofit ApiService. It needs no init to be used: the client is built on first
 * use, and the access token is read from the stored auth data on each request once a context is
 * known. The backend's address is the setting hsy.api.base.url (a system property), by default
 * the stub server on this machine.
 */
object NetworkService {
    /**
     * Volatile so that a context stored by init on the main thread is seen by the OkHttp threads
     * that run the interceptor.
     */
    @Volatile
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = appContext?.let { AuthManager.getAccessToken(it) }
                val request = chain.request().newBuilder()
                if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("hsy.api.base.url") ?: "http://127.0.0.1:18080/app-api/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
