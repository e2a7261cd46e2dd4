package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for NbaStatsPage.
 */
@Suppress("unused")
object `ComposableSingletons$NbaStatsPageKt` {
    
    //region Lambda lambda$_2025837412
    internal val `lambda$_2025837412`: @Composable LazyItemScope.() -> Unit = {
        NbaEmptyHint(NbaStatsTab.BOX)
    }
    //endregion

}
