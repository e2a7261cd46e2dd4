/*
 * Builds the reply page-number controls: a round glass button that shows the current and total
 * page, and a glass card for jumping to another page. Both draw over the supplied Backdrop with
 * blur, vibrancy and a tinted fill. The picker clamps its inputs and asks pageCandidates for a
 * short list of page numbers, where null marks a gap. It shows that list as a horizontally
 * scrollable row, together with previous/next buttons and a numeric text field. Every path to a
 * new page ends in onJump with a page number, and only the confirm button closes the card first.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.java.myapplication.ui.glass.LiquidButton
import com.java.myapplication.ui.glass.LiquidGlassButton
import com.java.myapplication.ui.glass.LiquidGlassCard
import com.java.myapplication.ui.glass.liquidPressTransform
import com.java.myapplication.ui.glass.rememberLiquidHighlight
import com.java.myapplication.ui.theme.isAppDarkTheme
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.vibrancy

/**
 * 页码浮按钮 —— liquid glass "玻璃球"，
 * 显示当前页/总页（"3/12"）。
 */
@Composable
fun ReplyPageFab(
    backdrop: Backdrop,
    pageNow: Int,
    pageTotal: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dark = isAppDarkTheme()
    // Dark theme uses a near-black fill at 38% alpha and light theme uses white at 58%. The fill
    // is painted in onDrawSurface over the blurred backdrop.
    val fill = (if (dark) Color(0xFF121212) else Color.White).copy(alpha = if (dark) 0.38f else 0.58f)
    val content = MaterialTheme.colorScheme.onSurface
    // 液态高光 + 按压形变
    val liquidHighlight = rememberLiquidHighlight()
    val fabShape = CircleShape
    // Modifier order matters here: clip comes before drawBackdrop, so the blurred backdrop and the
    // fill stay inside the circle. The highlight's drawing and gesture modifiers are chained after
    // clickable.
    Box(
        modifier
            .liquidPressTransform(liquidHighlight)
            .clip(fabShape)
            .drawBackdrop(
                backdrop = backdrop,
                shape = { fabShape },
                effects = {
                    vibrancy()
                    blur(10.dp.toPx())
                },
                onDrawSurface = { drawRect(fill) },
            )
            .clickable(onClick = onClick)
            .then(liquidHighlight.modifier)
            .then(liquidHighlight.gestureModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the raw arguments, not clamped ones, so pageNow 3 and pageTotal 12 give "3/12".
        // Negative letter spacing and no soft wrap keep the label on one line.
        Text(
            "$pageNow/$pageTotal",
            color = content,
            fontSize = 11.sp,
            lineHeight = 12.sp,
            letterSpacing = (-0.4).sp,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * "跳转页码"小窗 —— liquid glass 半透卡片。数字网格已按"当前页附近 + 首尾"做候选
 * （见 [pageCandidates]），单行可横滑，总页再多也不会爆框；上一页↔下一页也在这里。
 */
@Composable
fun ReplyPagePicker(
    backdrop: Backdrop,
    pageNow: Int,
    pageTotal: Int,
    onJump: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Clamps the inputs so a total of 0 still counts as one page and now always lies in 1..total.
    // For example, pageNow 15 with pageTotal 12 becomes 12. Every later calculation, including the
    // step-button limits, uses these clamped values.
    val total = pageTotal.coerceAtLeast(1)
    val now = pageNow.coerceIn(1, total)
    // Recomputed only when the clamped page or total changes.
    val candidates = remember(now, total) { pageCandidates(now, total) }

    // Holds the raw digits typed into the field; it resets when this composable leaves
    // composition.
    var typedText by remember { mutableStateOf("") }
    // Empty text gives null, which makes the confirm button do nothing. A number out of range is
    // clamped, so typing 999 with 12 pages jumps to 12 and typing 0 jumps to 1.
    val typedPage = typedText.trim().toIntOrNull()?.coerceIn(1, total)

    val titleColor = MaterialTheme.colorScheme.onSurface
    val accent = MaterialTheme.colorScheme.primary
    // 未选中按钮底色用 onSurface 低透明度，自适应明暗主题
    val soft = titleColor.copy(alpha = 0.08f)

    // The card hands in a close callback. Only the cancel and confirm buttons use it; candidate
    // and step buttons just call onJump.
    LiquidGlassCard(backdrop = backdrop, onDismiss = onDismiss) { close ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "跳转页码",
                color = titleColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "第 $now 页 · 共 $total 页",
                color = titleColor.copy(alpha = 0.6f),
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth(),
            )

            // 数字候选 —— 当前页附近 + 首尾
            Spacer(Modifier.height(16.dp))
            // Horizontal scroll lets the row grow wider than the card when the candidate list is
            // long.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (p in candidates) {
                    // A null entry from pageCandidates marks skipped pages and renders as an
                    // ellipsis 18dp wide instead of a button.
                    if (p == null) {
                        Text("…", color = titleColor.copy(alpha = 0.5f), fontSize = 13.sp,
                            textAlign = TextAlign.Center, modifier = Modifier.width(18.dp))
                        continue
                    }
                    // The current page gets the accent tint with onPrimary bold text; other pages
                    // use the faint onSurface tint.
                    val isCur = p == now
                    // Remembered with onJump and p as keys, so the same click lambda is reused
                    // across recompositions while neither changes.
                    val onJumpClick = remember(onJump, p) { { onJump(p) } }
                    LiquidButton(
                        onClick = onJumpClick,
                        tint = if (isCur) accent else soft,
                        shape = RoundedCornerShape(50),
                        height = 38.dp,
                        horizontalPadding = 15.dp,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            p.toString(),
                            color = if (isCur) MaterialTheme.colorScheme.onPrimary else titleColor,
                            fontSize = 13.sp,
                            fontWeight = if (isCur) FontWeight.SemiBold else FontWeight.Normal,
                            maxLines = 1,
                        )
                    }
                }
            }

            // 上一页 / 下一页
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // On the first page this lambda would call onJump(0), but StepButton gets enabled
                // = false there and never invokes it. The next-page lambda is guarded the same way
                // on the last page.
                val goPrev = remember(onJump, now) { { onJump(now - 1) } }
                StepButton("‹ 上一页", now > 1, Modifier.weight(1f), goPrev)
                val goNext = remember(onJump, now) { { onJump(now + 1) } }
                StepButton("下一页 ›", now < total, Modifier.weight(1f), goNext)
            }

            // 底部输入框 —— 直接输准确页码跳
            Spacer(Modifier.height(14.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(50))
                    .background(titleColor.copy(alpha = 0.07f))
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // onValueChange keeps only digits and cuts the text to six characters, so pasting
                // "12a34" gives "1234". Six digits always fit in an Int, so toIntOrNull returns
                // null only for empty text.
                BasicTextField(
                    value = typedText,
                    onValueChange = { typedText = it.filter { ch -> ch.isDigit() }.take(6) },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = titleColor,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.None,
                        ),
                    ),
                    cursorBrush = SolidColor(accent),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    decorationBox = { inner ->
                        if (typedText.isEmpty()) {
                            // The placeholder shows only while the text is empty. It is composed
                            // before inner(), so the editable field is drawn on top of it.
                            Text("输入页码直达", color = titleColor.copy(alpha = 0.45f), fontSize = 14.sp, lineHeight = 20.sp)
                        }
                        inner()
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // 取消 / 跳转
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Cancel only closes the card and never jumps.
                LiquidGlassButton("取消", primary = false, modifier = Modifier.weight(1f), onClick = close)
                LiquidGlassButton("跳转", primary = true, modifier = Modifier.weight(1f)) {
                    // Closes first, then jumps, and only when typedPage is non-null. With an empty
                    // field the tap is ignored and the card stays open.
                    typedPage?.let { close(); onJump(it) }
                }
            }
        }
    }
}

/** 上一页 / 下一页 步进按钮（胶囊小球）；置灰时不响应点击。 */
@Composable
private fun StepButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val soft = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    // Besides passing enabled to LiquidButton, the click lambda checks enabled again, so onClick
    // runs only when it is true. Disabled buttons are also drawn at 38% alpha.
    LiquidButton(
        onClick = { if (enabled) onClick() },
        tint = soft,
        enabled = enabled,
        modifier = modifier.alpha(if (enabled) 1f else 0.38f),
        shape = RoundedCornerShape(50),
        height = 40.dp,
        horizontalPadding = 0.dp,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            maxLines = 1,
        )
    }
}

/**
 * 给定当前页与总页数，挑出要在跳页"数字区"展示的页码候选 —— 不论总页多少都约 ≤7 个，
 * 不会爆框：首页 / 尾页 + 当前页附近 ±2。null 表示相邻候选之间要显示省略号。
 * 若总页数本就很少（≤7），直接给出全部。
 */
fun pageCandidates(current: Int, total: Int): List<Int?> {
    // A total of 0 or 1 gives just page 1, whatever current is.
    if (total <= 1) return listOf(1)
    // Seven or fewer pages are all listed with no gaps, so a total of 5 gives [1, 2, 3, 4, 5].
    if (total <= 7) return (1..total).toList()
    // The sorted set keeps the first and last page, drops duplicates where the window overlaps
    // them, and iterates in ascending order.
    val window = sortedSetOf(1, total)            // 首尾必留
    // Adds pages within two of current and skips any outside 1..total, so a current of 1 adds only
    // 1, 2 and 3.
    for (i in (current - 2)..(current + 2)) if (i in 1..total) window.add(i)
    val out = mutableListOf<Int?>()
    // 0 means no page has been emitted yet, since real pages start at 1.
    var prev = 0
    for (p in window) {                            // TreeSet 已升序
        if (prev != 0 && p - prev > 1) {
            // A gap of exactly one page is filled with that page number; larger gaps become a
            // single null.
            if (p - prev == 2) out.add(prev + 1) else out.add(null)
        }
        out.add(p)
        prev = p
    }
    // Example: current 5 and total 20 give the set {1,3,4,5,6,7,20} and the output [1, 2, 3, 4, 5,
    // 6, 7, null, 20]. Current 1 and total 20 give [1, 2, 3, null, 20].
    return out
}
