/*
 * Decides whether a newer build exists by fetching a release JSON and comparing its versionCode
 * with the caller's. The answer is one of three cases, and Available carries the download and
 * release addresses.
 */
package com.java.myapplication.data

import org.json.JSONObject

/** 新版本信息：版本号、是否强制升级、安装包地址与发布页地址（安装包为空时打开发布页）。 */
data class HupuUpdateInfo(
    val versionCode: Int,
    val forceUpdate: Boolean,
    val apkUrl: String,
    val releaseUrl: String,
)

sealed interface HupuUpdateResult {
    data class Available(val info: HupuUpdateInfo) : HupuUpdateResult
    data object Latest : HupuUpdateResult
    data object Failed : HupuUpdateResult
}

/** 检查更新：读发布信息 JSON，版本号大于当前即有新版。 */
object HupuUpdate {
    private const val LATEST_URL = "https://huzai.app/update/latest.json"

    /**
     * Returns Failed when the fetch gives null, the body is not a JSON object, or versionCode is
     * missing or negative. With current 12, a remote 12 gives Latest and a remote 13 gives
     * Available.
     */
    suspend fun check(currentVersionCode: Int): HupuUpdateResult {
        val body = HupuApi.fetchText(LATEST_URL) ?: return HupuUpdateResult.Failed
        val js = runCatching { JSONObject(body) }.getOrNull() ?: return HupuUpdateResult.Failed
        val code = js.optInt("versionCode", -1)
        if (code < 0) return HupuUpdateResult.Failed
        if (code <= currentVersionCode) return HupuUpdateResult.Latest
        // A missing forceUpdate reads as false, and missing addresses read as empty strings.
        return HupuUpdateResult.Available(HupuUpdateInfo(
            versionCode = code,
            forceUpdate = js.optBoolean("forceUpdate"),
            apkUrl = js.optString("apkUrl"),
            releaseUrl = js.optString("releaseUrl"),
        ))
    }
}
