package com.java.myapplication.ui.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas for HistoryPage.
 */
@Suppress("unused")
object HistoryPageSingletons {
    
    //region searchPlaceholder
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "搜索标题或版块",
            fontSize = 14.sp,
        )
    }
    //endregion

    //region searchIcon
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    //endregion

    //region clearIcon
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = "清空",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    //endregion

}
