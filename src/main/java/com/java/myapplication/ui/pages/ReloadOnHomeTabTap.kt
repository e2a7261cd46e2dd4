/*
 * Forces a feed reload each time the home tab tap counter changes, except when the counter reads
 * zero.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuUiSignals

// 主页 Tab 点击计数变化且非 0 时，强制重新加载 feed。
@Composable
internal fun reloadOnHomeTabTap(forceRefresh: MutableState<Boolean>, refreshTick: MutableIntState) {
  val tap = HupuUiSignals.homeTabTap
  // Keying on tap cancels and restarts the effect on every change, and the first composition also
  // runs it once.
  LaunchedEffect(tap) {
    // Reads the live counter, so a zero value, for example at first composition, triggers no
    // reload.
    if (HupuUiSignals.homeTabTap == 0) return@LaunchedEffect
    feedContentForceReload(forceRefresh, refreshTick)
  }
}
