/*
 * Fetches, caches and submits post votes. getVoteInfo reads the vote with the login cookie, and
 * submit posts the chosen sort numbers. Both turn the response's data object into a HupuVoteResult
 * through result and store it in a shared per-vote cache, which cachedVoteInfo reads without a
 * network call.
 */
package com.java.myapplication.data

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 帖子投票：拉取投票结果（带登录 Cookie，含自己的选择）、内存缓存、提交。
 * 投票 JSON：{code, msg, data: {voteId, title, options: [{sort, content, voteCount}], totalVotes, userCount,
 * limit, canVote, ended, myChoices: [sort]}}。
 */
object HupuVoteApi {
    private const val BASE = "https://bbs.hupu.com/pcmapi/pc/bbs/v1/vote"
    /**
     * A concurrent map, since fetches and submits for different votes can run in separate
     * coroutines and write at the same time.
     */
    private val cache = ConcurrentHashMap<Int, HupuVoteResult>()

    /** 最近一次拉取或提交得到的结果；没有时为 null。 */
    fun cachedVoteInfo(voteId: Int): HupuVoteResult? = cache[voteId]

    /** 拉取投票结果；失败为 null。 */
    suspend fun getVoteInfo(voteId: Int): HupuVoteResult? {
        val js = HupuApi.fetchText("$BASE/info?voteId=$voteId", cookie = true)
            ?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return null
        if (HupuAccount.errOf(js) != null) return null
        // Null when the body is missing, is not JSON, is flagged by HupuAccount.errOf or has no
        // data object; only a parsed result replaces the cached entry.
        return js.optJSONObject("data")?.let(::result)?.also { cache[voteId] = it }
    }

    /** 提交所选序号；成功返回 null 并把新结果放进 [box]，失败返回错误信息。 */
    suspend fun submit(voteId: Int, sorts: List<Int>, box: MutableList<HupuVoteResult>): String? {
        val js = HupuAccount.postJson("$BASE/submit", JSONObject().put("voteId", voteId).put("sorts", JSONArray(sorts)))
        // An error message from errOf is returned as is and leaves both the cache and box
        // untouched.
        HupuAccount.errOf(js)?.let { return it }
        // A success without a data object still returns null but adds nothing to box, so callers
        // cannot assume box grew.
        js?.optJSONObject("data")?.let(::result)?.let { cache[voteId] = it; box += it }
        return null
    }

    private fun result(d: JSONObject): HupuVoteResult {
        val opts = d.optJSONArray("options") ?: JSONArray()
        val mine = d.optJSONArray("myChoices") ?: JSONArray()
        // Missing options or myChoices become empty lists, and a missing limit defaults to 1.
        return HupuVoteResult(
            d.optInt("voteId"), d.optString("title"),
            List(opts.length()) { opts.getJSONObject(it).let { o -> HupuVoteOption(o.optInt("sort"), o.optString("content"), o.optInt("voteCount")) } },
            d.optInt("totalVotes"), d.optInt("userCount"), d.optInt("limit", 1),
            d.optBoolean("canVote"), d.optBoolean("ended"), List(mine.length()) { mine.optInt(it) },
        )
    }
}
