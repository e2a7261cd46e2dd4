/*
 * Reports the selected reply order to the caller and marks whether loaded detail still needs
 * re-sorting.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuThreadDetail

internal fun notifySortChanged(onSortChanged: (Boolean) -> Unit, detail: HupuThreadDetail?, sortMode: MutableIntState, sortSwitching: MutableState<Boolean>) {
    val desc = sortMode.intValue == 1
    onSortChanged(desc)
    // True only when detail exists and its order differs, e.g. mode 1 (descending) against
    // ascending detail.
    sortSwitching.value = detail != null && detail.descReplies != desc
}
