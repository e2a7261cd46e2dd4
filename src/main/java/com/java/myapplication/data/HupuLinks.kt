/*
 * Turns a link string into a navigation target, or null when nothing matches. resolve tries a
 * thread id first. For scheme-style links it then splits the text after "://" into host, path and
 * a query map whose keys are lowercased. Links that wrap another link are resolved again one level
 * deeper. Any other http(s) link can still become a score item or an embedded Hupu web page. The
 * object keeps no mutable state, and its regexes are compiled once.
 */
package com.java.myapplication.data

import java.net.URLDecoder

/**
 * Hupu deep-link / topic-link resolution.
 *
 * Thread TIDs are only matched on explicit Hupu hosts/schemes.
 */
object HupuLinks {

    private val TID_SCHEME = Regex("", RegexOption.IGNORE_CASE)

    private val TID_WEB =
        Regex(
            "^https?://(?:[a-z0-9-]+\\.)*hupu\\.com/(?:bbs/)?(\\d+)(?:\\.html)?(?:[?#].*)?$",
            RegexOption.IGNORE_CASE,
        )

    sealed interface Target {
        data class Thread(val tid: String) : Target
        data class User(val uid: String) : Target

        /** Score widget item identified by its `outBizType` / `outBizNo` pair. */
        data class ScoreItem(val bizType: String, val bizNo: String) : Target

        /** Hupu web page to be shown embedded with the given type. */
        data class Web(val url: String, val embedType: String) : Target

        /** Score match link identified by a match id; channel is the link's host. */
        data class ScoreMatch(val matchId: String, val channel: String? = null) : Target
    }

    fun threadTid(url: String?): String? {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return null
        // getOrNull tolerates a match without a capture group, so the web pattern is still tried.
        TID_SCHEME.find(u)?.groupValues?.getOrNull(1)?.let { return it }
        TID_WEB.find(u)?.let { return it.groupValues[1] }
        return null
    }

    /**
     * The input is lowercased first, so host checks ignore case; the host must end at '/', '?',
     * '#' or the end of the string, so hupu.com.example.org is rejected.
     */
    fun isHupu(url: String?): Boolean {
        val u = url?.trim()?.lowercase().orEmpty()
        if (u.isEmpty()) return false
        return u.startsWith("hupu://") ||
            u.startsWith("") ||
            Regex("^https?://(?:[a-z0-9-]+\\.)*hupu\\.com(?:[/?#]|$)").containsMatchIn(u)
    }

    fun resolve(url: String?): Target? = resolve(url, depth = 0)

    /**
     * Each unwrap of a nested link adds one to depth; once depth exceeds 4 the call returns null,
     * which bounds links that wrap one another endlessly.
     */
    private fun resolve(
        url: String?,
        depth: Int,
    ): Target? {
        val u = url?.trim().orEmpty()
        if (u.isEmpty() || depth > 4) return null

        threadTid(u)?.let { return Target.Thread(it) }
        val lower = u.lowercase()
        if (lower.startsWith("") || lower.startsWith("hupu://")) {
            val authority = u.substringAfter("://", "")
            var slash = authority.length
            for (i in authority.indices) {
                val c = authority[i]
                if (c == '/' || c == '?' || c == '#') {
                    slash = i
                    break
                }
            }
            val host = authority.substring(0, slash).lowercase()
            val pathAndQuery = if (slash < authority.length) authority.substring(slash) else ""
            // The path is lowercased, so ids taken from it, such as the user id below, come out in
            // lower case.
            val path = pathAndQuery.substringBefore('?').substringBefore('#').lowercase()
            val query = pathAndQuery.substringAfter('?', "").substringBefore('#')
            val q = queryMap(query)

            if (host == "" && path.startsWith("/openencodeurl")) {
                // An http(s) url parameter takes priority; otherwise nativeschema is resolved, and
                // a missing one yields null on the next call.
                q["url"]?.takeIf { it.startsWith("http", ignoreCase = true) }?.let {
                    return resolve(it, depth + 1)
                }
                return resolve(q["nativeschema"], depth + 1)
            }
            if (host == "score" && path.startsWith("/detail")) {
                return scoreItemOf(q["outbiztype"], q["outbizno"])
            }
            if (host == "people" && path.trim('/').isNotEmpty()) {
                // The user id is the first path segment after trimming the slashes.
                return Target.User(path.trim('/').substringBefore('/'))
            }
            var matchId: String? = q["matchid"]
            if (matchId.isNullOrBlank()) {
                // Fall back to the last all-digit path segment of at least 6 characters
                val tail = path.trim('/').split('/')
                // The last qualifying segment wins; for example /live/12/9876543 gives "9876543",
                // while "12" is too short.
                matchId = tail.asReversed().firstOrNull { it.length >= 6 && it.all { c -> c.isDigit() } }
            }
            if (!matchId.isNullOrBlank()) {
                return Target.ScoreMatch(matchId = matchId, channel = host)
            }
            // Unrecognised scheme links stop here and never reach the http checks below.
            return null
        }

        if (lower.contains("pc-viewer")) {
            val query = u.substringAfter('?', "").substringBefore('#')
            val embedded = queryMap(query)[""]
            // If the embedded value is blank, control falls through to the plain http handling.
            if (!embedded.isNullOrBlank()) {
                return resolve(embedded, depth + 1)
            }
        }

        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            val query = u.substringAfter('?', "").substringBefore('#')
            val q = queryMap(query)
            // The score parameters are checked before the host, so any http(s) link carrying both
            // of them becomes a ScoreItem.
            scoreItemOf(q["outbiztype"], q["outbizno"])?.let { return it }
            if (isHupu(u)) {
                return Target.Web(u, EMBED_SCORE)
            }
        }
        return null
    }

    private fun scoreItemOf(bizType: String?, bizNo: String?): Target.ScoreItem? {
        // Both parts are required; a blank value counts as missing.
        if (bizType.isNullOrBlank() || bizNo.isNullOrBlank()) return null
        return Target.ScoreItem(bizType = bizType, bizNo = bizNo)
    }

    private fun queryMap(rawQuery: String): Map<String, String> {
        if (rawQuery.isBlank()) return emptyMap()
        // HTML-escaped ampersands become a plain '&' before the query is split.
        val cleaned =
            rawQuery
                .replace("", "&", ignoreCase = true)
                .replace("&#38;", "&")
                .replace("", "&", ignoreCase = true)
        val out = HashMap<String, String>()
        for (part in cleaned.split('&')) {
            if (part.isBlank()) continue
            val idx = part.indexOf('=')
            val key = if (idx >= 0) part.substring(0, idx) else part
            // A part without '=' maps to an empty value.
            val value = if (idx >= 0) part.substring(idx + 1) else ""
            val k = key.trim().lowercase()
            // For a duplicate key, the first occurrence wins.
            if (out.containsKey(k)) continue
            // A malformed escape such as "%zz" makes decode throw, and the raw value is kept
            // instead.
            out[k] = runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)
        }
        return out
    }

    /** Canonical web URL for a score item. */
    fun webScoreDetail(bizType: String, bizNo: String): String =
        "$SCORE_DETAIL_WEB?outBizType=${enc(bizType)}" + "" + enc(bizNo)

    /**
     * Escapes only a few characters, so a value cannot break the query apart; this is not a full
     * URL encoder.
     */
    private fun enc(v: String): String =
        v.replace("&", "%26").replace("=", "").replace(" ", "%20")

    private const val SCORE_DETAIL_WEB = "https://m.hupu.com/score/detail.html"
    /**
     * The embed type given to Web targets resolved from http links.
     */
    const val EMBED_SCORE = "score"
    const val EMBED_LINK = "link"
}
