/*
 * Draws a player's comment tree as cards: CommentRow renders one top-level comment and a tappable
 * preview of its replies, and SubCommentRow renders one reply together with the third-level
 * replies under it. Neither function holds state of its own. Like overrides, locally added
 * optimistic replies, grand-reply expansion state and the loading flag all come in as parameters.
 * Every tap is handed back through a callback, so the caller updates that state and recomposes.
 * Liked status is looked up in lightState under the key "mid:commentId" and falls back to the
 * comment's own hasLight; the same rule is repeated at all three levels.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.GrandExpandState
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.mergeWithOptimistic
import com.java.myapplication.ui.components.EmojiText
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.normalizeImageUrl

// ╔══════════════════════════════════════════════════════════════════════╗
// ║ 球员评论树：CommentRow（顶层）→ SubCommentRow（子）→ 孙级回复      ║
// ╚══════════════════════════════════════════════════════════════════════╝
@Composable
fun CommentRow(
    c: HupuScoreComment,
    onOpenUser: (String) -> Unit = {},
    onOpenSub: (HupuScoreComment) -> Unit = {},
    // 顶层评论配图点击（传本条评论的全部图片 + 当前索引）
    onImageClick: (images: List<String>, startIndex: Int) -> Unit = { _, _ -> },
    // 顶层评论的点赞
    onLight: () -> Unit = {},
    lightState: Map<String, Boolean> = emptyMap(),
    onReply: () -> Unit = {},
    optimistic: List<HupuScoreComment> = emptyList()
) {
    // The outer card for a top-level comment has a 12dp radius and 12dp inner padding on the
    // surface color, with 4dp between rows: a header, then text, images, voice, a meta/like row
    // and the reply preview.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank userId turns off clicks on both the avatar and the name, so onOpenUser is
            // never called with an empty id.
            val hasUser = c.userId.isNotBlank()
            AsyncImage(
                model = normalizeCover(c.userHead),
                contentDescription = null,
                modifier = Modifier.size(34.dp).clip(CircleShape)
                    .clickable(enabled = hasUser) { onOpenUser(c.userId) },
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f, fill = false) lets a long name shrink and ellipsize without pushing the
            // score label out of the row, and it takes no extra space when the name is short.
            Text(c.userName,
                modifier = Modifier.weight(1f, fill = false)
                    .clickable(enabled = hasUser) { onOpenUser(c.userId) },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp, fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
            Spacer(Modifier.width(6.dp))
            // The score label appears only for positive scores, so a score of 0 shows nothing;
            // scoreColor is given the score as a string.
            if (c.score > 0) Text("${c.score}分", color = scoreColor(c.score.toString()),
                fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(3.dp))
        // When the content is blank, the SelectionContainer is skipped entirely, so an image-only
        // or voice-only comment has no empty text line.
        if (c.content.isNotBlank()) SelectionContainer {
            // [emoji] → 表情图
            EmojiText(c.content, fontSize = 14.sp, lineHeight = 20.sp,
                color = MaterialTheme.colorScheme.onSurface)
        }
        // 评论配图，点击回调传本条评论的全部图片与当前索引
        c.images.forEachIndexed { idx, url ->
            CommentAsyncImageCompact(
                model = normalizeImageUrl(url), contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.widthIn(max = 320.dp).heightIn(max = 320.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onImageClick(c.images, idx) }
            )
            // The 6dp gap follows every image, including the last one, before the voice bubble or
            // meta row.
            Spacer(Modifier.height(6.dp))
        }
        // 语音气泡
        if (c.audioUrl.isNotBlank()) VoiceBubble(c.audioUrl, c.audioDurationSec)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the non-blank parts of date and ipLocation are kept and joined with " · ". For
            // example, two non-blank values A and B become "A · B", only B becomes "B", and two
            // blank values give an empty string, so no Text is emitted.
            val metaStr = listOf(c.date, c.ipLocation).filter { it.isNotBlank() }.joinToString(" · ")
            if (metaStr.isNotBlank()) Text(metaStr,
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            // The weighted spacer pushes the like button to the right edge, and the fixed 6dp
            // spacer after it keeps a minimum gap when the meta text fills the row.
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.width(6.dp))
            // 点赞：图标+数字，未赞灰 / 已赞红；本地状态（键 mid:commentId）优先于接口返回的 hasLight
            val chMid = if (c.subjectId.isEmpty()) c.commentId else c.subjectId
            // The like key falls back to commentId when subjectId is empty. For example, subjectId
            // "" and commentId "77" give "77:77", while subjectId "5" gives "5:77". The key must
            // match the one the caller writes into lightState.
            val chKey = "$chMid:${c.commentId}"
            // A local entry in lightState, true or false, overrides the comment's hasLight;
            // hasLight is used only when the key is absent.
            val chLiked = lightState[chKey] ?: c.hasLight
            // onLight takes no arguments, so the caller must already have bound it to this
            // comment. The whole icon-plus-count row is the tap target.
            Row(
                modifier = Modifier.clip(RoundedCornerShape(10.dp))
                    .clickable { onLight() }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    if (chLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null,
                    modifier = Modifier.size(14.dp),
                    tint = if (chLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(3.dp))
                // While the comment counts as liked, the number shown is lightCount + 1. For
                // example, lightCount 10 shows 11 when liked and 10 when not.
                Text(
                    "${if (chLiked) c.lightCount + 1L else c.lightCount}",
                    color = if (chLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }

        // 子楼预览（评论自带的子回复 + 本地乐观楼）
        val subPreview = mergeWithOptimistic(c.subComments, optimistic)
        // The preview block is shown when there is at least one merged reply, or when the server
        // reports replies that are not loaded yet. In the second case only the expand row appears.
        if (subPreview.isNotEmpty() || c.subCommentCount > 0) {
            // The whole preview block is one tap target that hands the top-level comment to
            // onOpenSub. The reply lines and thumbnails inside it have no click handlers of their
            // own.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                    .clickable { onOpenSub(c) }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each preview line is rendered as plain Text, not EmojiText. It shows the author
                // name in the primary color and medium weight, then a full-width colon and the
                // content.
                subPreview.forEach { s ->
                    // 子评论文字 + 最多 3 张配图缩略图
                    Text(
                        buildAnnotatedString {
                            withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Medium)) { append(s.userName) }
                            append("：${s.content}")
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp, lineHeight = 17.sp
                    )
                    if (s.images.isNotEmpty()) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // At most three thumbnails of 52dp are drawn, cropped to square. For
                            // example, five images show three thumbnails and a "+2" label.
                            s.images.take(3).forEach { img ->
                                CommentAsyncImage(
                                    model = normalizeImageUrl(img), contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.size(52.dp).clip(RoundedCornerShape(6.dp))
                                )
                            }
                            if (s.images.size > 3) Text("+${s.images.size - 3}",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                        }
                    }
                }
                // The displayed total adds the optimistic reply count to the server's
                // subCommentCount. For example, a count of 5 plus 1 local reply gives 6; if the
                // merged preview holds 3, the row reads "展开全部 6 条回复".
                val displayCount = c.subCommentCount + optimistic.size
                // The expand row is hidden once the preview already holds at least as many entries
                // as the computed total.
                if (displayCount > subPreview.size) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("展开全部 $displayCount 条回复",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        Icon(Icons.Rounded.KeyboardArrowDown, null,
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

/**
 * SubCommentRow renders one reply as a card, followed by its third-level replies. The visible
 * third-level replies are the reply's own subComments whose parent is this reply, plus
 * grandState.comments, merged with optimisticGrand under this reply's commentId. Likes on the
 * reply itself go through onLight, and likes on a nested reply go through onLightGrand with that
 * nested comment. onExpandGrand asks the caller to load more; the caller then passes back an
 * updated grandState and grandLoading.
 */
@Composable
fun SubCommentRow(
    sub: HupuScoreComment,
    onOpenUser: (String) -> Unit = {},
    grandState: GrandExpandState = GrandExpandState(),
    grandLoading: Boolean = false,
    onExpandGrand: () -> Unit = {},
    // 子评论配图点击
    onImageClick: (images: List<String>, startIndex: Int) -> Unit = { _, _ -> },
    // 子评论点赞 —— 指向子评论自身
    onLight: () -> Unit = {},
    // 孙级回复点赞
    onLightGrand: (HupuScoreComment) -> Unit = {},
    lightState: Map<String, Boolean> = emptyMap(),
    onReply: () -> Unit = {},
    onReplyGrand: (HupuScoreComment) -> Unit = {},
    optimisticGrand: Map<String, List<HupuScoreComment>> = emptyMap()
) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // As in the top-level card, a blank userId disables the avatar and name clicks.
            val subHasUser = sub.userId.isNotBlank()
            AsyncImage(
                model = normalizeCover(sub.userHead),
                contentDescription = null,
                modifier = Modifier.size(28.dp).clip(CircleShape)
                    .clickable(enabled = subHasUser) { onOpenUser(sub.userId) },
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(8.dp))
            Text(sub.userName,
                modifier = Modifier.weight(1f, fill = false)
                    .clickable(enabled = subHasUser) { onOpenUser(sub.userId) },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp, fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }
        Spacer(Modifier.height(3.dp))
        // Unlike CommentRow, the content container is always emitted, even when sub.content is
        // blank.
        SelectionContainer {
            // [emoji] → 表情图
            com.java.myapplication.ui.components.EmojiText(
                sub.content, fontSize = 13.sp, lineHeight = 19.sp,
                color = MaterialTheme.colorScheme.onSurface)
        }
        // 子评论配图，点击回调传全部图片与当前索引
        sub.images.forEachIndexed { idx, url ->
            CommentAsyncImageCompact(
                model = normalizeImageUrl(url), contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.widthIn(max = 300.dp).heightIn(max = 300.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onImageClick(sub.images, idx) }
            )
        }
        // 子评论语音气泡
        if (sub.audioUrl.isNotBlank()) VoiceBubble(sub.audioUrl, sub.audioDurationSec)

        // 日期/IP 属地 + 点赞按钮
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Date and IP location are joined exactly as for top-level comments: blank parts are
            // dropped, " · " separates the rest, and an empty result emits no Text.
            val subMetaStr = listOf(sub.date, sub.ipLocation).filter { it.isNotBlank() }.joinToString(" · ")
            if (subMetaStr.isNotBlank()) Text(subMetaStr,
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.width(6.dp))
            // 点赞键 = mid:commentId，mid 为 subjectId（为空时退化用 sub.commentId）
            val subMid = if (sub.subjectId.isEmpty()) sub.commentId else sub.subjectId
            // The key falls back to commentId when subjectId is empty, giving for example "77:77"
            // or "5:77" as for top-level comments.
            val subKey = "$subMid:${sub.commentId}"
            // A local override in lightState wins over sub.hasLight, and the displayed count is
            // lightCount + 1 while the reply counts as liked.
            val subLiked = lightState[subKey] ?: sub.hasLight
            Row(
                modifier = Modifier.clip(RoundedCornerShape(10.dp))
                    .clickable { onLight() }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    if (subLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null,
                    modifier = Modifier.size(13.dp),
                    tint = if (subLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(3.dp))
                Text(
                    "${if (subLiked) sub.lightCount + 1L else sub.lightCount}",
                    color = if (subLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
        }

        // 孙级回复（子回复的子评论）：头像 + 名字 + 内容 + 语音 + 日期 + 点赞
        val descendantCount = sub.descendantCount
        // 本楼孙级 = 指向本楼的子回复 + 二级展开加载的 grandState.comments
        val liveGrand = sub.subComments.filter { it.parentCommentId == sub.commentId } + grandState.comments
        // 本地乐观楼与接口返回合并
        val optimisticGrandNow = optimisticGrand[sub.commentId].orEmpty()
        // The list merges the server-side grand replies with the local optimistic replies stored
        // under this reply's commentId. An absent key yields an empty list through orEmpty.
        val grandVisible = com.java.myapplication.data.mergeWithOptimistic(liveGrand, optimisticGrandNow)
        // Each nested reply gets its own tinted row with a 22dp avatar on the left and a column on
        // the right holding name, text, voice and a meta/like row.
        grandVisible.forEach { g ->
            Row(
                Modifier.padding(top = 2.dp).fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                    .padding(start = 10.dp, end = 10.dp, top = 8.dp, bottom = 8.dp)
            ) {
                // A blank userId disables both the avatar and name clicks for this nested reply.
                val grandHasUser = g.userId.isNotBlank()
                AsyncImage(
                    model = normalizeCover(g.userHead),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp).clip(CircleShape)
                        .clickable(enabled = grandHasUser) { onOpenUser(g.userId) },
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(8.dp))
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(g.userName,
                            modifier = Modifier.weight(1f, fill = false)
                                .clickable(enabled = grandHasUser) { onOpenUser(g.userId) },
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp, fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis, maxLines = 1
                        )
                        // 回复的不是本楼时，标出被回复的孙级作者
                        if (g.parentCommentId != sub.commentId) {
                            // When a nested reply answers another nested reply, its parent is
                            // looked up by commentId among the visible entries only. If the parent
                            // is not visible, or its name is blank, no "回复 @" label appears.
                            val parent = grandVisible.firstOrNull { it.commentId == g.parentCommentId }
                            if (parent != null && parent.userName.isNotBlank()) {
                                Spacer(Modifier.width(4.dp))
                                Text("回复 @${parent.userName}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 10.sp,
                                    overflow = TextOverflow.Ellipsis, maxLines = 1
                                )
                            }
                        }
                    }
                    SelectionContainer {
                        // The nested reply text uses plain Text rather than EmojiText, inside a
                        // SelectionContainer so it can be copied.
                        Text(g.content,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp, lineHeight = 17.sp
                        )
                    }
                    if (g.audioUrl.isNotBlank()) VoiceBubble(g.audioUrl, g.audioDurationSec)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The same blank-filtered " · " join is used here at 10sp, and the
                        // weighted spacer plus 4dp gap right-aligns the like control.
                        val gMetaStr = listOf(g.date, g.ipLocation).filter { it.isNotBlank() }.joinToString(" · ")
                        if (gMetaStr.isNotBlank()) Text(gMetaStr,
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
                        Spacer(Modifier.weight(1f))
                        Spacer(Modifier.width(4.dp))
                        // The key follows the same rule, subjectId or commentId then ":" then
                        // commentId, so the caller can look up nested likes in the same lightState
                        // map.
                        val gMid = if (g.subjectId.isEmpty()) g.commentId else g.subjectId
                        val gKey = "$gMid:${g.commentId}"
                        val gLiked = lightState[gKey] ?: g.hasLight
                        // This tap passes the nested comment itself to onLightGrand, so one
                        // callback serves every nested row.
                        Row(
                            modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                .clickable { onLightGrand(g) }
                                .padding(horizontal = 3.dp, vertical = 1.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                if (gLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null,
                                modifier = Modifier.size(11.dp),
                                tint = if (gLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Spacer(Modifier.width(2.dp))
                            // As at the other levels, a liked nested reply shows lightCount + 1.
                            Text(
                                "${if (gLiked) g.lightCount + 1L else g.lightCount}",
                                color = if (gLiked) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }
        // 孙级回复总数超过可见数且尚未展开过时，显示展开入口
        if (descendantCount > grandVisible.size && !grandState.attempted) {
            // The link appears only while descendantCount exceeds the visible count and no
            // expansion has been attempted. For example, 8 descendants with 2 visible shows it,
            // and once grandState.attempted is true it stays hidden even if more remain. While
            // grandLoading is true the label changes to "展开中…", but the text is still clickable.
            Text(
                if (grandLoading) "展开中…" else "展开更多回复",
                modifier = Modifier.padding(start = 6.dp).clickable { onExpandGrand() },
                color = MaterialTheme.colorScheme.primary, fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
