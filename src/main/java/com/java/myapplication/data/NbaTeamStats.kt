/*
 * One team's stat tables grouped by topic, plus optional summary rows.
 */
package com.java.myapplication.data

data class NbaTeamStats(
    val teamName: String,
    val sections: List<NbaTableSection>,
    /** 汇总行; 空=无 */
    val summaries: List<NbaPlayerRow> = emptyList()
)
