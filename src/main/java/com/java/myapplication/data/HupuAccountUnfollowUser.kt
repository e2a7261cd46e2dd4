/*
 * Removes a follow after checking the target, the login state and the user's own puid, and each
 * failed check returns a message without sending a request.
 */
package com.java.myapplication.data

import java.net.URLEncoder

internal suspend fun HupuAccount.unfollowUser(target: String): String? {
    if (target.isBlank()) return "用户信息不完整"
    if (!isLoggedIn()) return "请先在「我的」页登录"
    val me = myPuid()
    if (me.isEmpty()) return "登录已过期，请在「我的」页重新登录"
    // Only target is URL-encoded, while me goes into the query as it is.
    return followErrOf(postForm(
        "https://bbs.mobileapi.hupu.com/1/8.0.0/user/delFollow?puid=$me&client=",
        "delPuid=${URLEncoder.encode(target, "UTF-8")}"))
}
