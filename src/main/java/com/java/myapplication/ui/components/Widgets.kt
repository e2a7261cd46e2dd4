/*
 * Collects small shared Compose pieces: filter chips with a fading edge for their bar, round glass
 * icon buttons built on the glass modifiers, a top bar for secondary pages, a page title, an error
 * state with retry, a switch row and loading skeleton cards. Colors come from MaterialTheme.
 * Interaction reaches the caller only through the callbacks passed in.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.glass.liquidElevation
import com.java.myapplication.ui.glass.liquidPressTransform
import com.java.myapplication.ui.glass.rememberLiquidHighlight
import com.java.myapplication.ui.theme.isAppDarkTheme

/** 排序栏的总高度（含上下留白），无排序栏时用它占位。 */
val SORT_BAR_TOTAL_HEIGHT: Dp = 44.dp

/** 亮数（点亮）的金色。 */
val META_LIGHT_GOLD = Color(0xFFE0A526)

/** 胶囊筛选项：可带封面图或图标，选中时用主色。 */
@Composable
fun Chip(
    label: String,
    coverUrl: String? = null,
    icon: ImageVector? = null,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(50)
    // Clip comes before background and clickable, so both the fill and the ripple stay inside the
    // pill. Padding comes last, so it enlarges the tappable area instead of shrinking it.
    Row(
        Modifier
            .clip(shape)
            .background(if (selected) primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
            .border(0.6.dp, if (selected) primary.copy(alpha = 0.5f) else Color.Transparent, shape)
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = if (selected) primary else MaterialTheme.colorScheme.onSurface
        // When both a cover image and an icon are passed, the cover image is used. With neither,
        // only the label is shown and no spacer is added.
        if (coverUrl != null) {
            AsyncImage(coverUrl, null, Modifier.size(18.dp).clip(CircleShape))
            Spacer(Modifier.width(6.dp))
        } else if (icon != null) {
            Icon(icon, null, Modifier.size(16.dp), tint = tint)
            Spacer(Modifier.width(6.dp))
        }
        Text(label, color = tint, fontSize = 13.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1)
    }
}

/** 横向筛选栏两端渐隐，滚出边缘的 chip 不会生硬截断。 */
fun Modifier.chipBarClip(): Modifier = graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        // The fade is 16dp wide but at most half the width, so on a bar narrower than 32dp the two
        // fades meet in the middle instead of crossing.
        val fade = 16.dp.toPx().coerceAtMost(size.width / 2f)
        // A zero-width layout gives a fade of 0, and returning here keeps the division by
        // size.width below from running.
        if (fade <= 0f) return@drawWithContent
        // Gradient stops are fractions of the width. For example, at 360px wide with a 48px fade,
        // edge is 48/360 ≈ 0.133, so the outer 13.3 percent on each side fades out.
        val edge = fade / size.width
        // DstIn keeps the drawn chips only where the mask is opaque. The offscreen compositing set
        // above makes the mask act on this layer alone, not on whatever lies behind the bar.
        drawRect(
            Brush.horizontalGradient(0f to Color.Transparent, edge to Color.Black, 1f - edge to Color.Black, 1f to Color.Transparent),
            blendMode = BlendMode.DstIn,
        )
    }

/** 圆形玻璃图标按钮。 */
@Composable
fun LiquidIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    val dark = isAppDarkTheme()
    val highlight = rememberLiquidHighlight()
    // The press scale wraps everything, so shadow, fill and glow grow together. The shadow is
    // added before clip so clipping does not cut it off. The highlight's gesture modifier does not
    // consume the press, so clickable still receives the tap.
    Box(
        modifier
            .size(36.dp)
            .liquidPressTransform(highlight)
            .liquidElevation(CircleShape, dark)
            .clip(CircleShape)
            .background(buttonFill(dark))
            .border(0.6.dp, buttonBorder(dark), CircleShape)
            .clickable(interactionSource = null, indication = null, role = Role.Button, onClick = onClick)
            .then(highlight.modifier)
            .then(highlight.gestureModifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(18.dp), tint = tint)
    }
}

/** 返回键。 */
@Composable
fun LiquidBackButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    LiquidIconButton(HupuIcons.back, "返回", onClick, modifier)
}

/** 二级页顶栏：左返回、标题（可带副标题）居中、右侧操作区。 */
@Composable
fun CenteredTopBar(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Box(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(52.dp)
            .padding(horizontal = 12.dp),
    ) {
        LiquidBackButton(onBack, Modifier.align(Alignment.CenterStart))
        // Inside the 12dp-padded box, the back button takes the first 36dp. Padding the title 56dp
        // on both sides leaves a 20dp gap and keeps the title centered, and long titles are cut
        // off with an ellipsis.
        Column(Modifier.align(Alignment.Center).padding(horizontal = 56.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, maxLines = 1)
            }
        }
        // Starting the actions row 48dp in reserves room on the left for the back button.
        Row(
            Modifier.align(Alignment.CenterEnd).padding(start = 48.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            content = actions,
        )
    }
}

/** 一级页标题。 */
@Composable
fun PageHeader(title: String) {
    // statusBarsPadding comes first, so the 12dp top gap is measured below the status bar, not
    // from the screen edge.
    Text(
        title,
        modifier = Modifier.statusBarsPadding().padding(start = 20.dp, top = 12.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** 加载失败：提示 + 重试按钮。 */
@Composable
fun ErrorRetry(onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("加载失败", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        // Retry is a styled Text rather than a Button. Clipping before background and clickable
        // gives it a pill shape with a matching ripple.
        Text(
            "重试",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                .clickable(role = Role.Button, onClick = onRetry)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
        )
    }
}

/** 固定频道行：标题、说明、开关；[locked] 时开关变淡且不可切换。 */
@Composable
fun FixedChannelRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    locked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the space the switch leaves free, so the switch
        // stays at the right edge whatever the title length.
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        // enabled = false already blocks toggling; the 0.5 alpha dims the switch further on top of
        // its disabled colors.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = !locked, modifier = Modifier.alpha(if (locked) 0.5f else 1f))
    }
}

/** 加载中的信息流骨架卡片。 */
@Composable
fun SkeletonFeedCards(topInset: Dp = 0.dp) {
    val block = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)
    // topInset is applied before the 16dp padding, so a caller can push the cards below a header
    // laid over them.
    Column(Modifier.fillMaxSize().padding(top = topInset).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Draws five placeholder cards, each with two 16dp lines at full and 60 percent width and
        // a 12dp line at 30 percent width.
        repeat(5) {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surface).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Box(Modifier.fillMaxWidth().height(16.dp).clip(RoundedCornerShape(4.dp)).background(block))
                Box(Modifier.fillMaxWidth(0.6f).height(16.dp).clip(RoundedCornerShape(4.dp)).background(block))
                Box(Modifier.fillMaxWidth(0.3f).height(12.dp).clip(RoundedCornerShape(4.dp)).background(block))
            }
        }
    }
}
