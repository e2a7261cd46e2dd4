package com.java.myapplication.ui.pages

/**
 * Pre-measures column widths for every loaded table that is not cached yet.
 */
internal fun warmNbaColWidthCache(
    loaded: List<com.java.myapplication.data.NbaRankTable>,
    density: Float,
) {
    loaded.forEach { t ->
        val k = com.java.myapplication.data.NbaColWidthCache.key(t)
        // Only missing keys are measured, so repeated calls skip tables already cached.
        if (com.java.myapplication.data.NbaColWidthCache.get(k) == null) {
            // Measures with 11f, 12f and the given density.
            com.java.myapplication.data.NbaColWidthCache.put(
                k,
                com.java.myapplication.data.NbaColWidthMeasurer.computePx(
                    t,
                    11f,
                    12f,
                    density,
                ),
            )
        }
    }
}
