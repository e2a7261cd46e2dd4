/*
 * Follows a user by form-posting the URL-encoded target puid to the mobile API, with the caller's
 * own puid in the query. The result of HupuAccount.followErrOf is returned as is.
 */
package com.java.myapplication.data

import java.net.URLEncoder

// 关注虎扑用户：mobileapi user/addFollow（addPuid=被关注用户，puid=自己 puid）。
suspend fun followUser(target: String): String? {
    if (target.isBlank()) return "用户信息不完整"
    if (!HupuAccount.isLoggedIn()) return "请先在「我的」页登录"
    val me = HupuAccount.myPuid().ifEmpty { return "登录已过期，请在「我的」页重新登录" }
    val url = "https://bbs.mobileapi.hupu.com/1/8.0.0/user/addFollow?puid=$me&client="
    return HupuAccount.followErrOf(
        HupuAccount.postForm(url, "addPuid=" + URLEncoder.encode(target, "UTF-8")))
}
