/*
 * Keeps a process-wide, thread-safe cache of reply videos so that sub-replies lacking one can
 * borrow it. put fills both the per-tid map and the flat pid map, videos and videoOf read them,
 * and applyTo patches sub-replies by pid. clear removes only the tid entry and leaves byPid
 * untouched.
 */
package com.java.myapplication.data

import java.util.concurrent.ConcurrentHashMap

/**
 * 回复视频兜底索引。
 *
 * 按主题 tid 存 pid -> (videoUrl, videoCover)，另按 pid 扁平存一份，
 * 用来给缺视频的子楼补回评论视频。
 */
object HupuReplyMediaIndex {

    /** tid -> (pid -> (videoUrl, videoCover))，每主题各有各的空间、互不串味 */
    private val index = ConcurrentHashMap<String, Map<String, Pair<String, String>>>()

    /** 按 pid 查的扁平兜底：不必先知道 tid 就能按评论 pid 找到它的视频。 */
    private val byPid = ConcurrentHashMap<String, Pair<String, String>>()

    fun clear(tid: String) {
        if (tid.isNotBlank()) index.remove(tid)
    }

    fun put(tid: String, videos: Map<String, Pair<String, String>>) {
        if (tid.isBlank() || videos.isEmpty()) return
        // merge joins the maps with old + new, so for a pid seen twice under one tid the newer
        // pair wins.
        index.merge(tid, videos) { old, new -> old + new }
        // byPid has no tid key, so the same pid stored under another tid overwrites the earlier
        // pair.
        videos.forEach { (pid, v) -> if (pid.isNotBlank()) byPid[pid] = v }
    }

    /** 按 pid 取一个现成视频；没有就返回 null。 */
    fun videoOf(pid: String): Pair<String, String>? {
        if (pid.isBlank()) return null
        return byPid[pid]
    }

    fun videos(tid: String): Map<String, Pair<String, String>> {
        if (tid.isBlank()) return emptyMap()
        return index[tid] ?: emptyMap()
    }

    /** 给子楼列表补视频；已有视频的不动，没索引就原样返回。 */
    fun applyTo(tid: String, subs: List<HupuSubReply>): List<HupuSubReply> {
        val videos = videos(tid)
        if (videos.isEmpty() || subs.isEmpty()) return subs
        var changed = false
        val out = subs.map { sub ->
            if (sub.videoUrl.isNotBlank()) return@map sub
            val v = videos[sub.pid] ?: return@map sub
            changed = true
            sub.copy(videoUrl = v.first, videoCover = v.second)
        }
        // Returning the original list when nothing changed keeps its identity, so callers that
        // compare references see no update.
        return if (changed) out else subs
    }
}
