/*
 * Three states of a request; Loading and Error are typed Nothing, so by covariance they fit any
 * ApiResult<T>.
 */
package com.example.hsy.network

/**
 * A request's outcome as the change-password screen reads it; Error carries the server's msg.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
    object Loading : ApiResult<Nothing>()
}
