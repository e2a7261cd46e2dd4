/*
 * Caches ranking sections in a process-wide map keyed by string, stamping each with its write time
 * so that get discards entries older than ten minutes.
 */
package com.java.myapplication.data

import java.util.concurrent.ConcurrentHashMap

// 进程内内存缓存：只缓存非空 section，10 min 过期。
internal object DqRankCache {
    private val map = ConcurrentHashMap<String, Pair<Long, DqSection>>()
    private const val TTL_MS = 10 * 60 * 1000L

    fun get(key: String): DqSection? {
        val p = map[key] ?: return null
        // Expiry is only checked here on read, so a stale entry stays in memory until its key is
        // read again.
        if (System.currentTimeMillis() - p.first > TTL_MS) {
            map.remove(key)
            return null
        }
        return p.second
    }

    fun put(key: String, section: DqSection) {
        // 空 section 不缓存
        if (section.tables.isEmpty() && section.stages.isEmpty()) return
        // Putting an existing key again replaces the section and restarts its ten minutes.
        map[key] = System.currentTimeMillis() to section
    }
}
