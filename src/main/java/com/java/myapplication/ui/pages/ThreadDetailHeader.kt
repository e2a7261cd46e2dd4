/*
 * Renders the top part of a thread detail screen and provides system share helpers. ThreadHeader
 * lays out a back button, a one-line centred forum title and an optional pill of delete and edit
 * actions, each drawn by ThreadTopAction. MainPost stacks the original post's author row, title,
 * optional video, body or forum-embed card, optional vote card and a meta line, scaling title text
 * by the stored font-scale preference. The two share functions build the same plain-text
 * ACTION_SEND intent and open a chooser.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuEmbed
import com.java.myapplication.data.HupuEmbedParser
import com.java.myapplication.data.HupuParser
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.LiquidBackButton
import com.java.myapplication.ui.components.formatCount
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.pressScale
import com.java.myapplication.ui.components.rememberInstantPressScale
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.glass.liquidElevation
import com.java.myapplication.ui.player.VideoHost
import com.java.myapplication.ui.player.VideoPlayer
import com.java.myapplication.ui.theme.isAppDarkTheme

/**
 * 帖子详情顶栏：返回键居左，标题居中，「删除 / 编辑」按钮居右排列。
 */
@Composable
internal fun ThreadHeader(
    forumName: String,
    onBack: () -> Unit,
    onEdit: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null
) {
    // The back button, title and action pill are overlaid in one Box and positioned by align, so
    // their order here sets only drawing order.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LiquidBackButton({ onBack() }, Modifier.align(Alignment.CenterStart))
        // The horizontal padding keeps the ellipsized title clear of the side controls: 48dp
        // clears the back button alone, and 100dp also clears the wider pill when any action
        // exists.
        Text(
            text = forumName,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = if (onEdit == null && onDelete == null) 48.dp else 100.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The pill is drawn only when at least one callback is non-null, so with neither callback
        // only the back button and title remain.
        if (onEdit != null || onDelete != null) {
            val dark = isAppDarkTheme()
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .liquidElevation(RoundedCornerShape(22.dp), dark)
                    .clip(RoundedCornerShape(22.dp))
                    .background(buttonFill(dark))
                    .border(0.6.dp, buttonBorder(dark), RoundedCornerShape(22.dp))
                    .padding(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Delete is emitted before edit, so it sits on the left when both are shown.
                if (onDelete != null) {
                    ThreadTopAction(Icons.Rounded.Delete, "删除帖子", onDelete)
                }
                if (onEdit != null) {
                    ThreadTopAction(HupuIcons.edit, "编辑帖子", onEdit)
                }
            }
        }
    }
}

/** 帖子顶栏操作键 */
@Composable
private fun ThreadTopAction(
    icon: ImageVector,
    desc: String,
    onClick: () -> Unit
) {
    // The returned pair is split here: the modifier tracks the press and the scale value shrinks
    // the box while it is held.
    val (pressModifier, scale) = rememberInstantPressScale()
    // Passing null for interactionSource and indication removes the default ripple, leaving the
    // scale animation as the only press feedback; clipping to 12dp bounds the touch shape.
    Box(
        modifier = Modifier
            .size(38.dp)
            .then(pressModifier)
            .pressScale(scale)
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = null,
                indication = null
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            icon,
            desc,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}

/** 分享帖子到系统分享面板（Intent.ACTION_SEND），由用户自行选择分享目标 */
fun shareThreadToSystem(ctx: Context, shareText: String, shareUrl: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // A non-empty text is joined to the URL with one space, so "abc" and "u" give "abc u"; an
        // empty text sends the URL alone.
        putExtra(Intent.EXTRA_TEXT, if (shareText.isNotEmpty()) "$shareText $shareUrl" else shareUrl)
    }
    // Any exception thrown while starting the chooser is caught and discarded, so a failed share
    // leaves the screen as it was.
    runCatching { ctx.startActivity(Intent.createChooser(send, "分享帖子")) }
}

/** 通用文本/链接分享兜底 */
fun shareLinkToSystem(ctx: Context, chooserTitle: String, shareText: String, shareUrl: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, if (shareText.isNotEmpty()) "$shareText $shareUrl" else shareUrl)
    }
    // Same intent building as shareThreadToSystem, but the caller supplies the chooser title.
    runCatching { ctx.startActivity(Intent.createChooser(send, chooserTitle)) }
}

/**
 * Draws the original post on a rounded surface card; every user action is forwarded through a
 * callback, and the callbacks default to doing nothing.
 */
@Composable
internal fun MainPost(
    d: HupuThreadDetail,
    host: VideoHost,
    isFullscreen: Boolean,
    onToggleFullscreen: (Boolean) -> Unit,
    onImageClick: (urls: List<String>, initial: Int) -> Unit = { _, _ -> },
    onOpenUser: (euid: String) -> Unit = {},
    onToast: (String) -> Unit = {},
    onOpenEmbed: (HupuEmbed) -> Unit = {}
) {
    // 主贴区（楼主）使用 surface 背景。
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(14.dp)
    ) {
        // —— 用户信息（头像 + 昵称）：放在主贴标题上方 ——
        // 字号偏好变化后重新读取标题字号缩放。
        val fontScaleVersion = HupuPrefs.fontScaleVersion
        // Keying remember on the version value makes the scale reload only when that version
        // changes, not on every recomposition.
        val contentFontScale = remember(fontScaleVersion) { HupuPrefs.loadFontScale() }
        // A null author skips the whole user row.
        d.thread.author?.let { author ->
            val userSpace = if (author.euid.isNotEmpty()) Modifier.clickable { onOpenUser(author.euid) } else Modifier
            // The row is clickable only when the author's euid is non-empty; otherwise it is
            // display-only.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = userSpace) {
                val ava = normalizeCover(author.url)
                // When normalizeCover returns null, both the avatar and its 8dp gap are dropped,
                // so the name starts flush left.
                if (ava != null) {
                    AsyncImage(
                        model = ava,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = author.name,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // 主贴标题：加粗，长按可复制标题
        SelectionContainer {
            // Size and line height both scale with the preference, for example 1.2 gives 20.4sp
            // text on 28.8sp lines.
            Text(
                text = d.thread.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = (17f * contentFontScale).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = (24f * contentFontScale).sp,
                modifier = Modifier.padding(bottom = 8.dp)
            )
        }
        // 帖子视频：内嵌播放
        if (d.thread.hasVideo && d.thread.video.isNotBlank()) {
            // The player appears only when the flag is set and the URL is not blank; either
            // condition alone is not enough.
            VideoPlayer(d.thread.video, d.thread.videoCover, host, isFullscreen, onToggleFullscreen)
        }
        // 论坛嵌入：以卡片展示，点击交给 onOpenEmbed 处理
        val embed = remember(d.contentHtml) { HupuEmbedParser.parse(d.contentHtml) }
        // A parsed embed replaces the body, so an embed post shows neither the HTML content nor a
        // separate vote card.
        if (embed != null) {
            EmbedCard(embed) { onOpenEmbed(embed) }
        } else {
            // 检测正文里是否已内嵌 vote token；已内嵌则不再追加独立 vote 卡片（否则重复）。
            val voteInline = remember(d.contentHtml) {
                // One vote token anywhere in the body is enough to mark the vote as already
                // inline.
                HupuParser.contentTokens(d.contentHtml).any { it is HupuParser.ContentToken.Vote }
            }
            // 正文图文混排（含内联 vote token） + 整楼级 vote（仅当正文未内嵌时）
            // 长按正文可复制文本
            SelectionContainer {
                // The thread-level vote is handed to the body renderer along with the HTML.
                HtmlContent(d.contentHtml, null, onImageClick, d.vote, onToast)
            }
            // The standalone card appears only when a vote exists and the body has no vote token
            // of its own.
            if (d.vote != null && !voteInline) {
                VoteCard(d.vote, onToast)
            }
        }
        // 发布时间 · 地点（如有） · 浏览
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Blank time and location are left out, but the view count is always added. A blank
            // time with location X yields two parts, "发布于X" and the view count.
            val parts = buildList {
                if (d.thread.createdAtText.isNotBlank()) add(d.thread.createdAtText)
                if (d.thread.location.isNotBlank()) add("发布于${d.thread.location}")
                add("浏览 ${formatCount(d.thread.read)}")
            }
            for ((idx, p) in parts.withIndex()) {
                // A dot with 6dp gaps is placed only before the second and later parts, so there
                // is never a leading or trailing separator.
                if (idx > 0) {
                    Spacer(Modifier.width(6.dp))
                    Text("·", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    Spacer(Modifier.width(6.dp))
                }
                Text(p, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
    }
}
