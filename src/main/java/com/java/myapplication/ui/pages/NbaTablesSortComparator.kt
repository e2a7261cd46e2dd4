/*
 * Orders rows by the numeric value in column sortCol, rereading both states on every compare.
 */
package com.java.myapplication.ui.pages

/** 按 sortCol 列的数值排序，sortDesc 时取反；缺失或无该列视为负无穷。 */
class NbaTablesSortComparator(
    private val sortCol: androidx.compose.runtime.MutableIntState,
    private val sortDesc: androidx.compose.runtime.MutableState<Boolean>,
) : Comparator<List<String>> {
    override fun compare(left: List<String>, right: List<String>): Int {
        val ai = left.getOrNull(sortCol.intValue)?.let { com.java.myapplication.data.NbaRankParser.numeric(it) }
            ?: Double.NEGATIVE_INFINITY
        // Negation keeps missing cells last when descending: 3, 5 and missing become -3, -5 and
        // +inf, sorting as 5, 3, missing; ascending puts missing first.
        val a = if (sortDesc.value) -ai else ai
        val bi = right.getOrNull(sortCol.intValue)?.let { com.java.myapplication.data.NbaRankParser.numeric(it) }
            ?: Double.NEGATIVE_INFINITY
        val b = if (sortDesc.value) -bi else bi
        return compareValues(a, b)
    }
}
