package com.java.myapplication.data

import android.graphics.Paint
import kotlin.math.max

object NbaColWidthMeasurer {
    /** Column widths in px: the wider of the header text and the widest cell among the first 24 rows. */
    fun computePx(
        table: NbaRankTable,
        headSp: Float,
        bodySp: Float,
        density: Float
    ): List<Float> {
        if (table.headers.isEmpty()) return emptyList()
        val hp = Paint().apply {
            isAntiAlias = true
            // Sp times density gives px, e.g. 12sp at density 3 is 36px.
            textSize = headSp * density
        }
        val bp = Paint().apply {
            isAntiAlias = true
            textSize = bodySp * density
        }
        return table.headers.indices.map { i ->
            val head = hp.measureText(table.headers[i])
            // Only the first 24 rows are measured; a short row counts as an empty cell.
            val cell = table.rows.asSequence().take(24).map {
                bp.measureText(it.getOrNull(i).orEmpty())
            }.maxOrNull() ?: 0f
            max(head, cell)
        }
    }
}
