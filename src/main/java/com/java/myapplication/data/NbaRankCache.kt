/*
 * Caches NbaRankTable lists per string key for ten minutes in a process-wide concurrent map. Each
 * entry is stored with its write time; get drops an expired entry and returns null.
 */
package com.java.myapplication.data

import java.util.concurrent.ConcurrentHashMap

object NbaRankCache {
    private const val TTL_MS = 10L * 60 * 1000L
    private val map = ConcurrentHashMap<String, Pair<Long, List<NbaRankTable>>>()

    fun get(key: String): List<NbaRankTable>? {
        val v = map[key] ?: return null
        // The check is strictly greater, so an entry exactly 600000 ms old still hits.
        if (System.currentTimeMillis() - v.first > TTL_MS) { map.remove(key); return null }
        return v.second
    }

    fun put(key: String, v: List<NbaRankTable>) { map[key] = System.currentTimeMillis() to v }
}
