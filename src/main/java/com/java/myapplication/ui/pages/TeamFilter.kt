package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuMatchDay

/** 球队过滤域逻辑：key 编码、日期过滤、球队聚合与增删。 */

object TeamFilter {

    /** key 用 TAB 隔开 id 与 name。 */
    fun encode(id: String, name: String): String = "$id\t$name"

    /**
     * Splits at the first TAB, so the name may contain TABs; "12\tLakers" gives ("12", "Lakers").
     */
    fun decode(raw: String): Pair<String, String>? {
        val tab = raw.indexOf('\t')
        // -1 means no TAB and 0 means an empty id; both give null.
        if (tab <= 0) return null
        val id = raw.substring(0, tab)
        val name = raw.substring(tab + 1)
        if (id.isBlank()) return null
        return id to name
    }

    /**
     * Keys that fail to decode are dropped without notice.
     */
    fun selectedIds(selected: Set<String>): Set<String> =
        selected.mapNotNull { decode(it)?.first }.toSet()

    /**
     * 从 days 聚合去重"本时间段参与球队 + id"列表。
     * 用 id 去重，未在比赛中但仍处于 selected 集合里的项补在末尾（count=0），避免被悄悄丢弃。
     */
    fun items(days: List<HupuMatchDay>, selected: Set<String>): List<TeamFilterItem> {
        val seen = LinkedHashMap<String, Pair<String, Int>>() // id -> (name, count)
        for (day in days) {
            for (m in day.matches) {
                for (team in listOfNotNull(m.home, m.away)) {
                    if (team.memberId.isBlank() || team.name.isBlank()) continue
                    val prev = seen[team.memberId]
                    // Each home or away appearance adds one, and the last name seen for an id
                    // wins.
                    seen[team.memberId] = team.name to ((prev?.second ?: 0) + 1)
                }
            }
        }
        val items = seen.map { (id, pair) -> TeamFilterItem(id, pair.first, pair.second) }
            .toMutableList()
        // 已选但当前时间段没出现的项补进来（保持可见可取消）
        for (raw in selected) {
            val (id, name) = decode(raw) ?: continue
            if (id !in seen.keys) {
                items += TeamFilterItem(id, name, 0)
            }
        }
        // Seen teams count at least 1, so zero-count selected entries sort last, with ties ordered
        // by name.
        return items.sortedWith(compareByDescending<TeamFilterItem> { it.count }.thenBy { it.name })
    }

    /** 反选：将 visible 全部从 selected 中翻转（已选 → 未选，未选 → 已选）。 */
    fun invert(selected: Set<String>, visible: Set<String>): Set<String> =
        (selected - visible) + (visible - selected)

    /**
     * 按球队过滤天：
     * - 集合为空 → 不过滤，全部返回；
     * - 集合非空 → 命中即保留，某天无命中时丢弃此天。
     */
    fun filterDays(days: List<HupuMatchDay>, selected: Set<String>): List<HupuMatchDay> {
        val ids = selectedIds(selected)
        // An empty or wholly undecodable selection returns the input list itself.
        if (ids.isEmpty()) return days
        val out = ArrayList<HupuMatchDay>()
        for (day in days) {
            val filtered = day.matches.filter { m ->
                val homeId = m.home?.memberId
                val awayId = m.away?.memberId
                (homeId != null && homeId in ids) || (awayId != null && awayId in ids)
            }
            if (filtered.isNotEmpty()) {
                out += day.copy(matches = filtered)
            }
        }
        return out
    }
}
