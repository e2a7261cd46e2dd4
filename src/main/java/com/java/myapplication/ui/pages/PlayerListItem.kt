/*
 * Renders the row for items[index] as a PlayerScoreRow, wiring its click to call onOpenPlayer with
 * that item.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.java.myapplication.data.HupuScoreItem

@Composable
internal fun LazyItemScope.PlayerListItem(
    index: Int,
    items: List<HupuScoreItem>,
    onOpenPlayer: (HupuScoreItem) -> Unit
) {
    val item = items[index]
    PlayerScoreRow(item, { onOpenPlayer(item) })
}
