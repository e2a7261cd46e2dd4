/*
 * Draws one category chip per list index. The chip is selected when its cateId equals selectedId,
 * and a click passes that cateId to onSelect.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.java.myapplication.data.HupuCategory
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.normalizeCover

internal class CateBarItemContent(
    private val items: List<HupuCategory>,
    private val selectedId: String,
    private val onSelect: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
                    // An index outside the items list throws here.
                    val cat = items[idx]
                    // The category logo goes through normalizeCover before it is used as the
                    // chip's cover URL.
                    Chip(
                        label = cat.name,
                        coverUrl = normalizeCover(cat.logo),
                        selected = selectedId == cat.cateId,
                        onClick = { onSelect(cat.cateId) },
                    )
    }
}
