/*
 * Stateless Compose pieces for score screens: a colour mapping for score strings, two image
 * wrappers for comments, an empty-comments placeholder, an adapter that draws one reply row, and
 * rows and cards for rated items and subjects. Every row and card that shows an average score
 * passes the same string to scoreColor, so the colour bands match in PlayerScoreCard,
 * PlayerScoreRow and CommonSubjectCard. Clicks are passed straight out through callbacks. Nothing
 * here keeps state or loads data apart from the images that AsyncImage fetches.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuCommonSubject
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuPlayerScore
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.ui.components.normalizeCover

/** 分数配色：8 分及以上红，6 分及以上橙，其余蓝；读不出数字（如 "-"）为灰。 */
fun scoreColor(score: String): Color {
    // Text that does not parse as a double, such as "-", returns the grey colour before any
    // comparison runs.
    val v = score.toDoubleOrNull() ?: return Color(0xFF9E9E9E)
    // The bands are checked from the top down. A score of 8.0 takes the first branch, 7.9 takes
    // the second, and 5.99 falls through to the last.
    return when {
        v >= 8.0 -> Color(0xFFE53935)
        v >= 6.0 -> Color(0xFFFB8C00)
        else -> Color(0xFF1E88E5)
    }
}

/** 评论里的缩略图：加载前以浅色底占位。 */
@Composable
fun CommentAsyncImage(model: Any?, contentDescription: String?, contentScale: ContentScale, modifier: Modifier = Modifier) {
    // The faint onSurface tint is drawn as a background behind the image, so the fill shows
    // wherever the image does not cover the box, including while it is still loading.
    AsyncImage(
        model = model, contentDescription = contentDescription, contentScale = contentScale,
        modifier = modifier.background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f)),
    )
}

/** 评论里的整图：按图片本身的比例显示，不加占位底色。 */
@Composable
fun CommentAsyncImageCompact(model: Any?, contentDescription: String?, contentScale: ContentScale, modifier: Modifier = Modifier) {
    // Unlike CommentAsyncImage, this passes the caller's modifier through unchanged, so no tint is
    // drawn behind the image.
    AsyncImage(model = model, contentDescription = contentDescription, contentScale = contentScale, modifier = modifier)
}

/** 没有评论时的占位。 */
@Composable
fun EmptyComments() {
    // The vertical padding gives the empty state a taller band inside a list instead of just the
    // height of one text line.
    Box(Modifier.fillMaxWidth().padding(vertical = 36.dp), contentAlignment = Alignment.Center) {
        Text("暂无评论", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/** 楼中楼弹窗里的一条回复（见 [SubCommentItemContent]）。 */
@Composable
internal fun LazyItemScope.subCommentItem(
    comment: HupuScoreComment,
    sheet: SubCommentSheetData,
    onOpenUser: (String) -> Unit,
    onExpandGrand: (HupuScoreComment) -> Unit,
    onImageClick: (List<String>, Int) -> Unit,
    onLightComment: (HupuScoreComment) -> Unit,
    lightState: Map<String, Boolean>,
    onReply: (HupuScoreComment, HupuScoreComment) -> Unit,
    optimisticReplies: Map<String, List<HupuScoreComment>>,
    filterKeywords: HupuFilter.Keywords,
    subBlacklist: Map<String, Unit>,
) = SubCommentItemContent(
    listOf(comment), sheet, onOpenUser, onExpandGrand, onImageClick, onLightComment, lightState,
    onReply, optimisticReplies, filterKeywords, subBlacklist,
)(this, 0)

/** 比赛卡片底部：本场评分最高的球员与评分热度。 */
@Composable
fun PlayerScoreCard(data: HupuPlayerScore, warmthText: String) {
    // A 5% onSurface tint on a rounded clip sets the card apart from the surface it sits on.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f)).padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The raw image value goes through normalizeCover before loading, and the avatar is
        // cropped to a 24dp circle.
        AsyncImage(normalizeCover(data.image), null, Modifier.size(24.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the name the width that is left over and ellipsizes it, so the score
        // and warmth labels on the right keep their full width.
        Text("全场最佳 ${data.name}", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The same scoreAvg string is both the label and the input to its colour, so a non-numeric
        // score appears grey.
        Text(data.scoreAvg, color = scoreColor(data.scoreAvg), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // When the warmth text is blank, both the spacer and the label are left out and the score
        // sits at the right edge.
        if (warmthText.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            Text(warmthText, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}

/** 评分对象一行：头像、名字与简介（或热评）、平均分与评分人数。 */
@Composable
fun PlayerScoreRow(item: HupuScoreItem, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple stays inside the rounded corners. Padding
    // comes after clickable, so the whole padded area can be tapped.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(normalizeCover(item.image), null, Modifier.size(40.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The intro is preferred. When it is blank the hot comment fills the subtitle line,
            // and when both are blank the second line is left out.
            val sub = item.intro.ifBlank { item.hotComment }
            if (sub.isNotBlank()) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        // Aligning to the end edge lines up the score and the count on the right even when their
        // widths differ.
        Column(horizontalAlignment = Alignment.End) {
            Text(item.scoreAvg, color = scoreColor(item.scoreAvg), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("${item.scorePersonCount}人评分", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
        }
    }
}

/** 通用专题热榜的一行。 */
@Composable
fun CommonItemRow(item: HupuScoreItem, onOpen: () -> Unit) = PlayerScoreRow(item, onOpen)

/** 通用专题卡片：专题名（点开热榜）与前几名预览（点开评分详情）。 */
@Composable
fun CommonSubjectCard(
    subject: HupuCommonSubject,
    onOpenSubject: (HupuCommonSubject) -> Unit,
    onOpenItem: (HupuScoreItem) -> Unit,
) {
    // The card as a whole opens the subject. Each preview row has its own clickable, so a tap on a
    // row opens that item instead.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface)
            .clickable { onOpenSubject(subject) }.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The cover and its spacer appear only for a non-null, non-blank image. Without one,
            // the title starts at the left edge.
            if (!subject.image.isNullOrBlank()) {
                AsyncImage(normalizeCover(subject.image), null, Modifier.size(28.dp).clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(8.dp))
            }
            Text(subject.name, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("热榜 ›", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
        }
        // Every entry in subject.items is drawn, with no cap applied here. Ranks come from the
        // index plus one, so the first item shows 1.
        subject.items.forEachIndexed { i, item ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable { onOpenItem(item) }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 20dp rank column makes item names start at the same x in every row.
                Text("${i + 1}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.width(20.dp))
                Text(item.name, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(item.scoreAvg, color = scoreColor(item.scoreAvg), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
