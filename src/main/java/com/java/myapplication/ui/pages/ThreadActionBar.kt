/*
 * Draws a pill-shaped bottom bar for a thread page over a blurred, vibrancy-filtered backdrop,
 * with a wide write button followed by four fixed-size icon actions. ThreadActionBar picks
 * translucent colors from the app theme and feeds counts, through formatCount, and state flags
 * into ActionItem, which only renders them. Every tap goes straight to the caller's lambda, so
 * recommend and collect state must be changed by the caller and passed back in for the bar to
 * update.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.formatCount
import com.java.myapplication.ui.glass.InteractiveHighlight
import com.java.myapplication.ui.glass.LiquidButton
import com.java.myapplication.ui.theme.isAppDarkTheme
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.vibrancy

/**
 * Fixed square that every action icon is centered in, so icons of different iconSize values (18,
 * 19 or 25 dp here) still leave each caption at the same height.
 */
private val ICON_SLOT = 25.dp

/** Action bar with write, comment, recommend, collect and share actions. */
@Composable
fun ThreadActionBar(
    backdrop: Backdrop,
    replyCount: Int,
    recommendCount: Int,
    isRecommended: Boolean,
    isCollected: Boolean,
    onWrite: () -> Unit,
    onJumpComments: () -> Unit,
    onRecommend: () -> Unit,
    onCollect: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both background colors are 38% opaque so the blurred content behind the bar stays visible.
    val isDark = isAppDarkTheme()
    val bgColor = if (isDark) Color(0xFF121212).copy(alpha = 0.38f) else Color(0xFFFAFAFA).copy(alpha = 0.38f)
    // The write button is lighter in the light theme (62% white) than in the dark theme (38%
    // white).
    val writeBgColor = if (isDark) Color.White.copy(alpha = 0.38f) else Color.White.copy(alpha = 0.62f)
    val tint = MaterialTheme.colorScheme.onSurface

    // The 27 dp corner radius is half the 54 dp height, giving fully round ends. drawBackdrop
    // comes before padding so blur and tint cover the whole bar, and the blur radius is converted
    // from dp to pixels inside the draw scope.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .drawBackdrop(
                backdrop = backdrop,
                shape = { RoundedCornerShape(27.dp) },
                effects = {
                    vibrancy()
                    blur(10.dp.toPx())
                },
                onDrawSurface = { drawRect(bgColor) }
            )
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the write button take whatever width the four 46 dp items and the 2 dp
        // spacer leave. For example, a 360 dp bar gives 360 − 12 padding − 184 − 2 = 162 dp.
        LiquidButton(
            onClick = onWrite,
            tint = writeBgColor,
            modifier = Modifier.weight(1f),
            height = 40.dp,
            horizontalPadding = 14.dp,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(imageVector = HupuIcons.edit, contentDescription = null, modifier = Modifier.size(17.dp), tint = tint)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "写评论",
                color = tint,
                fontSize = 15.sp
            )
        }

        Spacer(modifier = Modifier.width(2.dp))
        // Comment and share pass active = false, so their Unspecified activeColor is never used.
        ActionItem(
            icon = HupuIcons.comment,
            caption = formatCount(replyCount),
            active = false,
            activeColor = Color.Unspecified,
            onClick = onJumpComments,
            iconSize = 19.dp
        )

        ActionItem(
            icon = HupuIcons.light,
            caption = formatCount(recommendCount),
            active = isRecommended,
            activeColor = MaterialTheme.colorScheme.primary,
            onClick = onRecommend,
            iconSize = 18.dp
        )
        // Collect shows a text label that changes with state, instead of a count.
        ActionItem(
            icon = HupuIcons.starRate,
            caption = if (isCollected) "已收藏" else "收藏",
            active = isCollected,
            activeColor = MaterialTheme.colorScheme.primary,
            onClick = onCollect,
            iconSize = 25.dp
        )
        ActionItem(
            icon = HupuIcons.iosShare,
            caption = "分享",
            active = false,
            activeColor = Color.Unspecified,
            onClick = onShare,
            iconSize = 25.dp
        )
    }
}

@Composable
private fun ActionItem(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    caption: String?,
    active: Boolean,
    activeColor: Color,
    onClick: () -> Unit,
    iconSize: Dp = 20.dp
) {
    // One tint colors both icon and caption; inactive items use onSurface at 82% alpha.
    val tint = if (active) activeColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.82f)
    val scope = rememberCoroutineScope()
    // Keyed on scope, so the highlight object is kept across recompositions and rebuilt only if
    // the scope changes.
    val highlight = remember(scope) { InteractiveHighlight(scope) }
    // clip comes before the highlight so the highlight is confined to the rounded shape. clickable
    // has no indication, leaving the highlight as the only press feedback, and the gesture
    // modifier follows the click handling.
    Column(
        modifier = Modifier
            .width(46.dp)
            .height(46.dp)
            .clip(RoundedCornerShape(16.dp))
            .then(highlight.modifier)
            .clickable(interactionSource = null, indication = null, onClick = onClick)
            .then(highlight.gestureModifier),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(ICON_SLOT),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(iconSize), tint = tint)
        }
        // A null caption skips the spacer and text, leaving the icon slot centered alone; all
        // current callers pass a caption.
        if (caption != null) {
            Spacer(modifier = Modifier.height(1.dp))
            // The caption is limited to one unwrapped line at 9 sp inside the 46 dp width, so
            // longer text is cut off rather than pushing the item taller.
            Text(
                text = caption,
                color = tint,
                fontSize = 9.sp,
                lineHeight = 10.sp,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
