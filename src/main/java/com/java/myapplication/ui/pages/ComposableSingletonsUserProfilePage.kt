/*
 * Provides fixed composable content for a user profile list and its message button: a login
 * prompt, a loading-more spinner, an end spacer, the button's icon and label, and placeholder
 * cards. Each is a top-level val, so one lambda instance is shared across every recomposition
 * instead of being rebuilt. The LazyItemScope receivers mark them as lazy-list item content, while
 * the RowScope one fills a row-based slot such as a button.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.java.myapplication.ui.components.HupuIcons

/**
 * Full-width, centered, muted gray prompt with 48dp vertical padding, shown in place of profile
 * content when no account is logged in.
 */
internal val loginRequiredItem: @Composable LazyItemScope.() -> Unit = {
    Text("登录后才能查看主页，请先在「我的」页登录虎扑账号", modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center)
}

/**
 * Small 22dp spinner centered in a 16dp-padded full-width box, meant as the trailing item while
 * the next page loads.
 */
internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(22.dp)) }
}

/**
 * A 1dp-high item, so the list always ends with a nearly invisible element rather than the last
 * content row.
 */
internal val listEndSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(1.dp))
}

/**
 * The icon's content description is null, so accessibility services read only the "私信" label; icon
 * and text share the primary color.
 */
internal val messageButtonContent: @Composable RowScope.() -> Unit = {
    Icon(HupuIcons.mail, null, Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
    Spacer(Modifier.width(3.dp))
    Text("私信", fontSize = 13.sp, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium)
}

// Placeholder card while loading; the first item is the taller header block
internal val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = { index ->
    Box(modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth().height(if (index == 0) 180.dp else 88.dp).clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface))
}
