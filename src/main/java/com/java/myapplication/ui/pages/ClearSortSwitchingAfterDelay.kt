/*
 * Resets a true sort-switching flag to false after an 8-second delay; a false flag returns at
 * once.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearSortSwitchingAfterDelay(sortSwitching: MutableState<Boolean>) {
    if (sortSwitching.value) {
        delay(8_000)
        sortSwitching.value = false
    }
}
