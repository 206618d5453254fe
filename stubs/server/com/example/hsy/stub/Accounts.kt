// Stand-in for the app's backend server (no real backend can be had): member accounts, SMS codes, tokens and WeChat sign-in.
package com.example.hsy.stub

import java.security.SecureRandom

/*
 * Business codes: 0 ok, 400 bad parameter, 401 not logged in / bad refresh token, 404 not found,
 * 430 WeChat identity not bound to a mobile, 1001 wrong SMS code, 1002 no such account,
 * 1003 wrong or unset password, 1004 mobile already used.
 * SMS scenes: 1 login, 2 change mobile, 3 change password, 4 reset password, 5 bind mobile.
 */
internal class Account(val id: Int, var mobile: String) {
    var password: String? = null
    var nickname = "用户" + mobile.takeLast(4)
    var avatar: String? = null
    var sex = 0
    var openid: String? = null
    fun view() = mapOf("id" to id, "nickname" to nickname, "avatar" to avatar, "mobile" to mobile, "sex" to sex)
}

internal class Accounts(private val accessTtl: Long, private val refreshTtl: Long) {
    private class Session(val userId: Int, val access: String, val refresh: String, val accessExp: Long, val refreshExp: Long)

    private val random = SecureRandom()
    private val accounts = mutableListOf<Account>()
    private val codes = HashMap<Pair<String, Int>, String>()
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    val outbox = mutableListOf<SentSms>()

    fun routes(): Map<String, Handler> = mapOf(
        "POST member/auth/send-sms-code" to { req ->
            val mobile = mobile(req)
            val scene = req.int("scene", 0)
            if (scene !in 1..5) throw ApiError(400, "发送场景不正确")
            /**
             * A real backend would deliver this code to the phone by SMS; here the code is only
             * kept in outbox and printed to the console, so a test reads it back through
             * StubServer.smsOutbox or lastCode.
             */
            val code = (100_000 + random.nextInt(900_000)).toString()
            codes[mobile to scene] = code
            outbox += SentSms(mobile, scene, code)
            println("SMS to $mobile scene $scene: $code")
            true
        },
        "POST member/auth/login" to { req ->
            val a = find(mobile(req)) ?: throw ApiError(1002, "账号不存在")
            val pw = req.str("password") ?: throw ApiError(400, "请输入密码")
            when (a.password) {
                null -> throw ApiError(1003, "该账号未设置密码，请使用验证码登录")
                pw -> login(a)
                else -> throw ApiError(1003, "密码不正确")
            }
        },
        "POST member/auth/sms-login" to { req ->
            val mobile = mobile(req)
            useCode(mobile, 1, req.str("code") ?: req.str("smsCode"))
            val a = find(mobile) ?: create(mobile)
            req.str("socialCode")?.let { bind(a, openid(it)) }
            login(a)
        },
        "POST member/auth/social-platform-login" to { req ->
            if (req.int("type", 32) != 32) throw ApiError(400, "不支持的登录方式")
            // WeChat's own sign-in trades an auth code for an openid on WeChat's servers, and each
            // code works there only once; here no call goes out, so the same code always maps to
            // the same identity and can be used again.
            val openid = openid(req.str("code"))
            val a = accounts.firstOrNull { it.openid == openid }
                ?: throw ApiError(430, "未绑定手机号", mapOf("openid" to openid, "bizCode" to "430"))
            login(a)
        },
        "POST member/auth/bind-mobile-login" to { req ->
            val mobile = mobile(req)
            if (req.int("socialType", 32) != 32) throw ApiError(400, "不支持的登录方式")
            val openid = openid(req.str("code"))
            if (req.int("scene", 5) != 5) throw ApiError(400, "发送场景不正确")
            useCode(mobile, 5, req.str("smsCode"))
            val a = find(mobile) ?: create(mobile)
            bind(a, openid)
            login(a)
        },
        "POST member/auth/refresh-token" to { req ->
            val s = req.str("refreshToken")?.let { byRefresh[it] }
            if (s == null || s.refreshExp <= now()) throw ApiError(401, "登录已过期，请重新登录", httpStatus = 401)
            end(s)
            login(accounts.first { it.id == s.userId })
        },
        "POST member/auth/logout" to { req -> end(session(req)); true },
        "GET member/user/get" to { req -> user(req).view() },
        "PUT member/user/update" to { req ->
            val a = user(req)
            val nickname = req.str("nickname")
            if (req.json.has("nickname") && nickname == null) throw ApiError(400, "昵称不能为空")
            val sex = req.str("sex")?.let { it.toIntOrNull()?.takeIf { s -> s in 0..2 } ?: throw ApiError(400, "性别不正确") }
            nickname?.let { a.nickname = it.take(30) }
            sex?.let { a.sex = it }
            req.str("avatar")?.let { a.avatar = it }
            a.view()
        },
        "PUT member/user/update-mobile" to { req ->
            val a = user(req)
            val mobile = mobile(req)
            if (mobile == a.mobile) throw ApiError(1004, "新手机号不能与原手机号相同")
            if (find(mobile) != null) throw ApiError(1004, "手机号已被使用")
            useCode(mobile, 2, req.str("code"))
            a.mobile = mobile
            true
        },
        "PUT member/user/update-password" to { req ->
            val a = user(req)
            val pw = password(req)
            useCode(a.mobile, 3, req.str("code"))
            a.password = pw
            true
        },
        "PUT member/user/reset-password" to { req ->
            val mobile = mobile(req)
            val pw = password(req)
            val a = find(mobile) ?: throw ApiError(1002, "账号不存在")
            useCode(mobile, 4, req.str("code"))
            a.password = pw
            true
        },
    )

    private fun now() = System.currentTimeMillis()
    private fun find(mobile: String) = accounts.firstOrNull { it.mobile == mobile }
    private fun create(mobile: String) = Account(accounts.size + 1, mobile).also { accounts += it }
    private fun token() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun mobile(req: Req) =
        req.str("mobile")?.takeIf { Regex("1\\d{10}").matches(it) } ?: throw ApiError(400, "手机号格式不正确")

    private fun password(req: Req) =
        req.str("password")?.takeIf { it.length in 4..16 } ?: throw ApiError(400, "密码长度为 4-16 位")

    /** The sign-in stand-in: a WeChat auth code stands for the identity "wx_" + code. */
    private fun openid(code: String?) = "wx_" + (code ?: throw ApiError(400, "缺少微信授权码"))

    private fun bind(a: Account, openid: String) {
        accounts.filter { it.openid == openid }.forEach { it.openid = null }
        a.openid = openid
    }

    /** Checks a code for (mobile, scene); a code works once. */
    private fun useCode(mobile: String, scene: Int, code: String?) {
        if (code == null || codes[mobile to scene] != code) throw ApiError(1001, "验证码不正确")
        codes.remove(mobile to scene)
    }

    private fun login(a: Account): Map<String, Any?> {
        val s = Session(a.id, token(), token(), now() + accessTtl, now() + refreshTtl)
        byAccess[s.access] = s
        byRefresh[s.refresh] = s
        return mapOf("userId" to a.id, "accessToken" to s.access, "refreshToken" to s.refresh, "expiresTime" to s.accessExp, "openid" to a.openid)
    }

    private fun end(s: Session) {
        byAccess.remove(s.access)
        byRefresh.remove(s.refresh)
    }

    private fun session(req: Req): Session {
        val s = req.bearer()?.let { byAccess[it] }
        if (s == null || s.accessExp <= now()) throw ApiError(401, "账号未登录")
        return s
    }

    private fun user(req: Req) = session(req).let { s -> accounts.first { it.id == s.userId } }
}
