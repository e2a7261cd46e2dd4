package com.java.myapplication.data

/** LRU cache of column widths, keyed by the header hash and the row count. */
object NbaColWidthCache {
    private const val MAX = 24
    /**
     * Access-order map, so reads count as use; past 24 entries the least recently used is evicted.
     */
    private val map = object : LinkedHashMap<String, List<Float>>(MAX, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<Float>>): Boolean =
            size > MAX
    }

    /**
     * Tables with equal headers and row count share a key, hence widths.
     */
    fun key(table: NbaRankTable): String =
        "${table.headers.hashCode()}_${table.rows.size}"

    @Synchronized
    fun get(k: String): List<Float>? = map[k]

    @Synchronized
    fun put(k: String, v: List<Float>) {
        map[k] = v
    }
}
