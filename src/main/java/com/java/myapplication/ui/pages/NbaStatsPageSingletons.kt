package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for NbaStatsPage.
 */
@Suppress("unused")
object NbaStatsPageSingletons {
    
    //region boxScoreEmptyHint
    internal val boxScoreEmptyHint: @Composable LazyItemScope.() -> Unit = {
        NbaEmptyHint(NbaStatsTab.BOX)
    }
    //endregion

}
