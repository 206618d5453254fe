package com.example.hsy.model

/**
 * Account (the phone number), password and SMS code as one form.
 */
data class LogInInfo(
    val account: String,
    val password: String,
    val verifyCode: String
)
