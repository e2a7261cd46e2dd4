/*
 * Fills the column-width cache for a section's tables inside a coroutine, measuring only the
 * tables whose key has no entry yet.
 */
package com.java.myapplication.ui.pages

import androidx.compose.ui.unit.Density
import com.java.myapplication.data.DqSection
import com.java.myapplication.data.NbaColWidthCache
import com.java.myapplication.data.NbaColWidthMeasurer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Pre-warm the column widths of the section's tables that aren't cached yet. */
private fun warmUpColumnWidths(section: DqSection, scale: Float) {
    for (tb in section.tables) {
        val k = NbaColWidthCache.key(tb)
        if (NbaColWidthCache.get(k) == null)
            // The scale is the screen density, so a table measured once is skipped on later calls.
            NbaColWidthCache.put(k, NbaColWidthMeasurer.computePx(tb, 11f, 12f, scale))
    }
}

internal fun overlayWarmUp(density: Density, scope: CoroutineScope, section: DqSection) {
    // Launched and not awaited, so loadDqRank goes on at once and the widths may be ready only
    // after the tables render.
    scope.launch { warmUpColumnWidths(section, density.density) }
}
