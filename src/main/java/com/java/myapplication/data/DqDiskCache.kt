/*
 * Maps each key to a sanitized file under the injected directory; write overwrites that file, and
 * read returns it while its modification time is fresh, with I/O errors giving null.
 */
package com.java.myapplication.data

import java.io.File

/**
 * 接口 JSON 响应的磁盘缓存：由 init() 注入缓存目录，未注入则不读不存；
 * 超过有效期的缓存视为不存在。
 */
object DqDiskCache {
    private const val TTL_MS = 6 * 60 * 60 * 1000L  // 6 小时有效期

    @Volatile private var dir: File? = null

    fun init(d: File) { runCatching { d.mkdirs() }; dir = d }

    private fun fileOf(key: String): File? {
        val d = dir ?: return null
        // Disallowed characters become underscores, so the keys "a/b" and "a?b" both use
        // "dq_a_b.json".
        val safe = key.replace(Regex("[^A-Za-z0-9_.-]"), "_")
        return File(d, "dq_$safe.json")
    }

    fun read(key: String): String? {
        val f = fileOf(key) ?: return null
        if (!f.exists()) return null
        // An age exactly equal to TTL_MS still counts as fresh, and stale files stay on disk.
        if (System.currentTimeMillis() - f.lastModified() > TTL_MS) return null
        return runCatching { f.readText() }.getOrNull()
    }

    fun write(key: String, json: String) {
        val f = fileOf(key) ?: return
        runCatching { f.writeText(json) }
    }
}
