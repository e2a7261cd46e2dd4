package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas for FilterBlockSettingsPage.
 */
@Suppress("unused")
object FilterBlockSettingsSingletons {
    
    //region keywordFilterHint
    internal val keywordFilterHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "含有被过滤关键词的条目/评论将不显示。标题、分区过滤作用于首页/专区/搜索的帖子条目；评论过滤作用于帖子回复、楼中楼与评分页评论。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
    //endregion

    //region keywordRemoveIcon
    internal val keywordRemoveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "清空",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    //endregion

    //region blacklistEmptyHint
    internal val blacklistEmptyHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "暂无黑名单成员。在任意用户主页点右上角「⋮」→「拉黑该用户」即可加入。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
    //endregion

    //region filterScopeNote
    internal val filterScopeNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "说明：过滤只作用于已经加载进来的列表，不会改变服务端的翻页与计数，因此列表条数、回复数可能比网页版少。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            lineHeight = 16.sp,
        )
    }
    //endregion

    //region blacklistHint
    internal val blacklistHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "被拉黑的人发布的帖子、回复、楼中楼与评分评论都不会再显示。帖子正文（主楼）不受影响——你仍可以从他的主页或链接打开他的帖子阅读。黑名单只存在本机，不会通知对方，也不会影响服务端数据。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
    //endregion

    //region keywordPlaceholder
    internal val keywordPlaceholder: @Composable () -> Unit = {
        Text(
            text = "输入关键词，回车添加",
            fontSize = 13.sp,
        )
    }
    //endregion

}
