/*
 * Stores settings and small saved state in one private SharedPreferences file, with lists kept as
 * JSON arrays through readList, writeList and the string helpers. init must run before any other
 * call because sp is lateinit. Mutating methods write with apply(), and several then bump a
 * Compose version counter so observing pages recompute. Favorites, history, recent stickers and
 * the blacklist change by load-modify-write: each change reloads the stored list, edits it and
 * writes it back whole.
 */
package com.java.myapplication.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest

/**
 * 应用设置与本地保存的状态，存在 SharedPreferences 里（列表与对象存 JSON）。
 * 启动时调一次 [init]。各 *Version 是可观察计数，对应数据每次保存后 +1，页面拿它作 remember 的 key。
 */
object HupuPrefs {
    private const val FAVORITE_LIMIT = 50
    const val HISTORY_LIMIT = 300
    private const val STICKER_RECENT_LIMIT = 30
    /** 启动自动检查更新的最短间隔：12 小时。 */
    private const val UPDATE_CHECK_INTERVAL_MS = 12 * 60 * 60 * 1000L

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        // The application context is used, so the stored preferences object is not tied to the
        // caller's Activity.
        sp = context.applicationContext.getSharedPreferences("hupu_prefs", Context.MODE_PRIVATE)
    }

    enum class FavoriteToggle { ADDED, REMOVED, LIMIT }

    var favoriteTopicsVersion by mutableIntStateOf(0)
        private set
    var historyVersion by mutableIntStateOf(0)
        private set
    var fontScaleVersion by mutableIntStateOf(0)
        private set
    var filterVersion by mutableIntStateOf(0)
        private set
    var blacklistVersion by mutableIntStateOf(0)
        private set

    // ── 启动 tab 与检查更新 ──
    fun loadStartTab(): Int = sp.getInt("start_tab", 0)

    fun saveStartTab(tab: Int) = sp.edit().putInt("start_tab", tab).apply()

    /**
     * This is true on the first run because the stored time defaults to 0. E.g. checked at 0 h, a
     * call at 11 h gives false and one at 12 h gives true.
     */
    fun shouldAutoCheckUpdate(now: Long): Boolean =
        now - sp.getLong("update_checked_at", 0L) >= UPDATE_CHECK_INTERVAL_MS

    fun markUpdateChecked(now: Long) = sp.edit().putLong("update_checked_at", now).apply()

    /**
     * Defaults to 0 when nothing was ever saved.
     */
    fun ignoredUpdateVersion(): Int = sp.getInt("ignored_update_version", 0)

    fun ignoreUpdateVersion(versionCode: Int) = sp.edit().putInt("ignored_update_version", versionCode).apply()

    // ── 首页频道 ──
    /** 保存过一次（哪怕是空列表）就算自定义过。 */
    fun hasCustomHomeTopics(): Boolean = sp.contains("home_topics")

    fun loadHomeTopics(): List<HupuTopicInfo> = readList("home_topics", ::topicOf)

    fun saveHomeTopics(list: List<HupuTopicInfo>) = writeList("home_topics", list, ::topicJson)

    fun isHomeHotHidden(): Boolean = sp.getBoolean("home_hot_hidden", false)

    fun setHomeHotHidden(hidden: Boolean) = sp.edit().putBoolean("home_hot_hidden", hidden).apply()

    // ── 收藏专区（按 url 识别，最多 50 个） ──
    fun loadFavoriteTopics(): List<HupuTopicInfo> = readList("favorite_topics", ::topicOf)

    /**
     * Favorites are matched by url. Removing always succeeds, while adding returns LIMIT once 50
     * are stored, e.g. on the 51st add.
     */
    fun toggleFavoriteTopic(topic: HupuTopicInfo): FavoriteToggle {
        val list = loadFavoriteTopics()
        val result = when {
            list.any { it.url == topic.url } -> {
                writeList("favorite_topics", list.filter { it.url != topic.url }, ::topicJson)
                FavoriteToggle.REMOVED
            }
            // LIMIT returns before the version bump because nothing was written.
            list.size >= FAVORITE_LIMIT -> return FavoriteToggle.LIMIT
            else -> {
                writeList("favorite_topics", list + topic, ::topicJson)
                FavoriteToggle.ADDED
            }
        }
        favoriteTopicsVersion++
        return result
    }

    // ── 专区排序 tab（按专区 url） ──
    fun loadTopicSortTabs(): Map<String, List<SortTab>> {
        // All tabs are stored as one JSON object keyed by topic url, with each value an array of
        // tabs.
        val all = sp.getString("topic_sort_tabs", null)?.let(::JSONObject) ?: return emptyMap()
        return all.keys().asSequence().associateWith { url ->
            val arr = all.getJSONArray(url)
            List(arr.length()) { i ->
                arr.getJSONObject(i).run { SortTab(optInt("id"), optString("title"), optString("url")) }
            }
        }
    }

    fun saveTopicSortTabs(url: String, tabs: List<SortTab>) {
        val all = sp.getString("topic_sort_tabs", null)?.let(::JSONObject) ?: JSONObject()
        // put replaces any earlier tabs for the same url and leaves other urls untouched.
        all.put(url, JSONArray(tabs.map { JSONObject().put("id", it.id).put("title", it.title).put("url", it.url) }))
        sp.edit().putString("topic_sort_tabs", all.toString()).apply()
    }

    /** 用户设的默认排序标题；没设为 null。 */
    fun loadDefaultTopicSortTitle(): String? = sp.getString("default_topic_sort_title", null)

    /** null 清掉偏好（跟随网页默认）。 */
    fun saveDefaultTopicSortTitle(title: String?) =
        sp.edit().apply { if (title == null) remove("default_topic_sort_title") else putString("default_topic_sort_title", title) }.apply()

    // ── 浏览记录：最新在前，同一 tid 只留最新一条，最多 300 条 ──
    fun loadHistory(): List<HupuHistoryEntry> = readList("history", ::historyOf)

    fun addHistory(entry: HupuHistoryEntry) {
        // The new entry goes first and any older entry with the same tid is removed. The list is
        // then cut to 300, which drops the oldest.
        val list = listOf(entry) + loadHistory().filter { it.tid != entry.tid }
        writeList("history", list.take(HISTORY_LIMIT), ::historyJson)
        historyVersion++
    }

    fun clearHistory() {
        // Removing the key makes loadHistory return an empty list.
        sp.edit().remove("history").apply()
        historyVersion++
    }

    // ── 正文字号 ──
    fun loadFontScale(): Float = sp.getFloat("font_scale", 1f)

    fun saveFontScale(scale: Float) {
        sp.edit().putFloat("font_scale", scale).apply()
        fontScaleVersion++
    }

    // ── 表情 ──
    private var toast by mutableStateOf<String?>(null)

    /** 表情面板的提示文字（如导入结果）。 */
    val stickerToast: String? get() = toast

    fun setStickerToast(message: String?) { toast = message }

    /** 表情预览气泡当前显示的图片 url；null 为不显示。 */
    @set:JvmName("assignStickerBubbleUrl")
    var stickerBubbleUrl: String? by mutableStateOf(null)

    /**
     * The JvmName on the property setter keeps its JVM signature from clashing with this
     * function's.
     */
    fun setStickerBubbleUrl(url: String?) { stickerBubbleUrl = url }

    /** 最近使用：最新在前，去重，最多 30 个。 */
    fun pushStickerRecent(url: String) {
        // Works like history: the newest goes first, a duplicate url is removed, and the list is
        // capped at 30.
        val list = listOf(url) + readStrings("sticker_recent").filter { it != url }
        writeStrings("sticker_recent", list.take(STICKER_RECENT_LIMIT))
    }

    fun loadStickerRecent(): List<String> = readStrings("sticker_recent")

    /** 本地导入的表情（files/stickers/ 下的文件路径），新导入的在前。 */
    fun loadLocalStickers(context: Context): List<String> =
        File(context.filesDir, "stickers").listFiles().orEmpty().sortedByDescending { it.lastModified() }.map { it.path }

    /** 把本地图片复制到 files/stickers/，文件名取内容的 MD5，同样内容只存一份。 */
    fun importLocalSticker(context: Context, uri: Uri): LocalStickerImport {
        // A failed open or read and an empty file both give FAILED.
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        if (bytes == null || bytes.isEmpty()) return LocalStickerImport.FAILED
        // The digest is written as lowercase hex, two characters per byte, which gives a
        // 32-character file name.
        val name = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        val file = File(File(context.filesDir, "stickers"), name)
        // An existing file with that name means the same bytes were imported before.
        if (file.exists()) return LocalStickerImport.DUPLICATE
        return runCatching {
            // The stickers folder is created on first import, and any write error maps to FAILED.
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
            LocalStickerImport.ADDED
        }.getOrDefault(LocalStickerImport.FAILED)
    }

    // ── 崩溃日志 ──
    fun isCrashLogEnabled(): Boolean = sp.getBoolean("crash_log_enabled", false)

    fun saveCrashLogEnabled(on: Boolean) = sp.edit().putBoolean("crash_log_enabled", on).apply()

    /** 已读过的系统退出记录的最新时间戳；0 为从没读过。 */
    fun lastSeenExitTs(): Long = sp.getLong("seen_exit_ts", 0L)

    fun saveSeenExitTs(ts: Long) = sp.edit().putLong("seen_exit_ts", ts).apply()

    // ── 关键词过滤 ──
    fun loadFilterKeywords(): HupuFilter.Keywords {
        // With nothing saved the lists are empty, and any array missing inside the saved object
        // also gives an empty list.
        val o = sp.getString("filter_keywords", null)?.let(::JSONObject) ?: return HupuFilter.Keywords()
        return HupuFilter.Keywords(strings(o.optJSONArray("titles")), strings(o.optJSONArray("boards")), strings(o.optJSONArray("comments")))
    }

    fun saveFilterKeywords(keywords: HupuFilter.Keywords) {
        val o = JSONObject()
            .put("titles", JSONArray(keywords.titles))
            .put("boards", JSONArray(keywords.boards))
            .put("comments", JSONArray(keywords.comments))
        sp.edit().putString("filter_keywords", o.toString()).apply()
        filterVersion++
    }

    // ── 黑名单 ──
    fun loadBlacklistEntries(): List<HupuBlacklistEntry> = readList("blacklist") {
        // Fields missing from a saved entry load as empty strings.
        HupuBlacklistEntry(it.optString("euid"), it.optString("name"), it.optString("avatar"), it.optString("puid"))
    }

    /** 被拉黑用户的 euid，作查找用。 */
    fun loadBlacklist(): Map<String, Unit> = loadBlacklistEntries().associate { it.euid to Unit }

    /**
     * Removal is by euid, so any entry with the same euid goes regardless of its other fields.
     */
    fun removeBlacklistEntry(entry: HupuBlacklistEntry) = saveBlacklist(loadBlacklistEntries().filter { it.euid != entry.euid })

    /** 拉黑（用户页「拉黑该用户」）：同一 euid 只留一条，新的在前。 */
    fun addBlacklistEntry(entry: HupuBlacklistEntry) = saveBlacklist(listOf(entry) + loadBlacklistEntries().filter { it.euid != entry.euid })

    /**
     * Every blacklist change passes through here, so blacklistVersion rises once per add or
     * remove.
     */
    private fun saveBlacklist(list: List<HupuBlacklistEntry>) {
        writeList("blacklist", list) { JSONObject().put("euid", it.euid).put("name", it.name).put("avatar", it.avatar).put("puid", it.puid) }
        blacklistVersion++
    }

    // ── 评分页频道 ──
    fun saveScoreGames(ids: List<String>) = writeStrings("score_games", ids)

    fun loadScoreGames(): List<String> = readStrings("score_games")

    // ── JSON 读写 ──
    private fun <T> readList(key: String, of: (JSONObject) -> T): List<T> {
        // A key that was never written gives an empty list.
        val arr = JSONArray(sp.getString(key, null) ?: return emptyList())
        return List(arr.length()) { of(arr.getJSONObject(it)) }
    }

    private fun <T> writeList(key: String, list: List<T>, json: (T) -> JSONObject) =
        sp.edit().putString(key, JSONArray(list.map(json)).toString()).apply()

    /**
     * A null array gives an empty list, and items are read through optString.
     */
    private fun strings(arr: JSONArray?): List<String> = List(arr?.length() ?: 0) { arr!!.optString(it) }

    private fun readStrings(key: String): List<String> = strings(sp.getString(key, null)?.let(::JSONArray))

    private fun writeStrings(key: String, list: List<String>) =
        sp.edit().putString(key, JSONArray(list).toString()).apply()

    /**
     * topicOf and topicJson must use the same field names, or saved topics reload with empty
     * fields.
     */
    private fun topicOf(o: JSONObject) = HupuTopicInfo(
        o.optString("url"), o.optString("name"), o.optString("logo"), o.optString("topicId"),
        o.optString("desc"), o.optString("hotText"), o.optString("activeUsers"),
    )

    private fun topicJson(t: HupuTopicInfo): JSONObject = JSONObject()
        .put("url", t.url).put("name", t.name).put("logo", t.logo).put("topicId", t.topicId)
        .put("desc", t.desc).put("hotText", t.hotText).put("activeUsers", t.activeUsers)

    /**
     * historyOf mirrors historyJson field for field, and missing numbers load as 0.
     */
    private fun historyOf(o: JSONObject) = HupuHistoryEntry(
        o.optString("tid"), o.optString("title"), o.optString("topicName"),
        o.optInt("lights"), o.optInt("replies"), o.optInt("read"), o.optLong("visitedAt"),
    )

    private fun historyJson(e: HupuHistoryEntry): JSONObject = JSONObject()
        .put("tid", e.tid).put("title", e.title).put("topicName", e.topicName)
        .put("lights", e.lights).put("replies", e.replies).put("read", e.read).put("visitedAt", e.visitedAt)
}
