/*
 * Draws one game filter chip for a lazy list index, taking its highlight from shared panel and
 * selection state and passing a click action built over the shared schedules.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.ui.components.Chip

/** 赛事筛选 chip 的 items 内容（通用面板未展开且为当前选中赛事时高亮） */
internal class ScorePageChipItem(
    private val items: List<Pair<String, String>>,
    private val commonOpenDelegate: MutableState<Boolean>,
    private val selectedGameDelegate: MutableState<String>,
    private val schedules: SnapshotStateMap<String, List<HupuMatchDay>>,
    private val loadingGameDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items; first is the game key, second the shown label.
        val chip = items[i]
        val game = chip.first
        val label = chip.second
        // While the common panel is open no chip is highlighted, not even the selected game's.
        val selected = !commonOpenDelegate.value && selectedGameDelegate.value == game
        // 点击回调按赛事 key 记住
        val onClick = remember(game) {
            SelectGameAction(game, schedules, commonOpenDelegate, selectedGameDelegate, loadingGameDelegate)
        }
        Chip(
            label = label,
            selected = selected,
            onClick = onClick
        )
    }
}
