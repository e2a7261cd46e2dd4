/*
 * Animates the list to index two and ignores any exception it throws.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItemTwo(listState: LazyListState) {
    try {
        listState.animateScrollToItem(2)
    } catch (_: Throwable) {
    }
}
