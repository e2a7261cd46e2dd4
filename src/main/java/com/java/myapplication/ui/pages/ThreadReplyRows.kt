/*
 * Turns post and reply HTML into typed content blocks and renders them: regexes split out media
 * tags, turn break tags into newlines, and record link and bold spans with offsets into the
 * cleaned text. `htmlBlocks` feeds `addText`, `HtmlContent` draws the result, and links from text
 * or link cards go through `handleLink`, which tries the caller, then an optional web view, then
 * the system browser. `toggleReplyLight` flips the shared lit map before the request and flips it
 * back on error. `ReplyRow` and `SubReplyRow` combine `AuthorLine`, `LightButton` and
 * `HtmlContent` into floor and nested-reply cards.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuAuthor
import com.java.myapplication.data.HupuLinks
import com.java.myapplication.data.HupuParser
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuSubReply
import com.java.myapplication.data.HupuVote
import com.java.myapplication.data.cancelLightReply
import com.java.myapplication.data.lightReply
import com.java.myapplication.ui.components.EmojiText
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.formatCount
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.normalizeImageUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 帖子正文 / 回复的富文本，回复行与楼中楼行，点亮，链接处理。

private val MEDIA_TAG = Regex("""<(img|video|audio)\b[^>]*>(?:\s*</(?:video|audio)>)?""", RegexOption.IGNORE_CASE)
/**
 * Group 1 holds an anchor's attributes and group 2 its inner HTML. Group 3 holds the bold tag
 * name, and `\3` requires the matching close tag; group 4 holds its inner HTML. Dot-all lets an
 * anchor span the newlines left by `BREAK_TAG`.
 */
private val INLINE_TAG = Regex("""<a\b([^>]*)>(.*?)</a>|<(b|strong)>(.*?)</\3>""", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
/**
 * Line breaks and the closing tags of paragraphs, divs, headings and list items each become one
 * newline.
 */
private val BREAK_TAG = Regex("""<br\s*/?>|</p>|</div>|</h\d>|</li>""", RegexOption.IGNORE_CASE)
/**
 * Matches bracketed http(s) URLs with no spaces or brackets inside, the same form that
 * `stickerToken` writes into replies.
 */
private val EMOJI_TOKEN = Regex("""\[https?://[^\[\]\s]+]""")

/**
 * Reads only double-quoted values, and the first match in the tag wins. A missing attribute gives
 * an empty string.
 */
private fun attr(tag: String, name: String): String =
    Regex("""\b$name\s*=\s*"([^"]*)"""").find(tag)?.groupValues?.get(1).orEmpty()

/**
 * `&amp;` is decoded last, so `&amp;lt;` becomes the literal `&lt;` rather than `<`.
 */
private fun plain(html: String): String = html.replace(Regex("<[^>]*>"), "")
    .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
    .replace("&#39;", "'").replace("&amp;", "&")

/** 一段 HTML 文字 → 文本块：换行标签成换行，<a> 记链接、<b>/<strong> 记粗体；空白段不出块。 */
private fun addText(out: MutableList<HtmlBlock>, html: String) {
    // Breaks are replaced before the inline scan, so span offsets already count the inserted
    // newlines.
    val s = BREAK_TAG.replace(html, "\n")
    val sb = StringBuilder()
    val spans = ArrayList<HtmlSpan>()
    var at = 0
    for (m in INLINE_TAG.findAll(s)) {
        // Span offsets are taken from the builder after stripping, so they point into cleaned
        // text, not the raw HTML.
        sb.append(plain(s.substring(at, m.range.first)))
        val start = sb.length
        val link = m.groups[1] != null
        sb.append(plain(if (link) m.groupValues[2] else m.groupValues[4]))
        // A span is bold exactly when it did not come from an anchor, and only anchors carry an
        // href.
        spans += HtmlSpan(start, sb.length, !link, if (link) attr(m.groupValues[1], "href") else null)
        at = m.range.last + 1
    }
    sb.append(plain(s.substring(at)))
    val raw = sb.toString()
    val text = raw.trim()
    if (text.isEmpty()) return
    // The number of leading whitespace characters trimmed off. Every span shifts left by this much
    // and is clamped into the trimmed text. For raw "  hi <b>x</b>", the cleaned text is "  hi x"
    // and the span 5..6 becomes 3..4 in "hi x".
    val lead = raw.length - raw.trimStart().length
    val shifted = spans.map { it.copy(start = (it.start - lead).coerceIn(0, text.length), end = (it.end - lead).coerceIn(0, text.length)) }
    // 整段只是一个链接时显示为链接卡片。
    val only = shifted.singleOrNull()
    // A link card needs exactly one span that is an http(s) link covering the whole trimmed text;
    // any other mix stays a text block.
    if (only?.link != null && only.start == 0 && only.end == text.length && only.link.startsWith("http")) {
        out += HtmlBlock.LinkCard(only.link, text)
    } else {
        // Spans that shrank to nothing, for example ones that lay wholly in trimmed whitespace,
        // are dropped.
        out += HtmlBlock.Text(text, shifted.filter { it.end > it.start })
    }
}

/** 正文 HTML → 内容块：文字、图片、视频、语音、内嵌投票、链接卡片。 */
internal fun htmlBlocks(html: String): List<HtmlBlock> {
    val out = ArrayList<HtmlBlock>()
    // Vote tokens become vote blocks directly; only HTML tokens are scanned for media.
    for (token in HupuParser.contentTokens(html)) when (token) {
        is HupuParser.ContentToken.Vote -> out += HtmlBlock.Vote(token.voteId)
        is HupuParser.ContentToken.Html -> {
            var at = 0
            for (m in MEDIA_TAG.findAll(token.html)) {
                // Text before each media tag becomes its own block, so media splits the paragraph
                // at that point.
                addText(out, token.html.substring(at, m.range.first))
                val src = attr(m.value, "src")
                // Media tags without a src produce no block. Any matched tag other than img or
                // video is treated as audio.
                if (src.isNotBlank()) out += when (m.groupValues[1].lowercase()) {
                    "img" -> HtmlBlock.Image(src)
                    "video" -> HtmlBlock.Video(src, attr(m.value, "poster"))
                    else -> HtmlBlock.Audio(src)
                }
                // The match can include a closing video or audio tag, so scanning resumes after
                // it.
                at = m.range.last + 1
            }
            addText(out, token.html.substring(at))
        }
    }
    return out
}

/** 站内链接先给 onLink，不接则帖子 / 网页链接在 view 中打开；没有 view 或认不出的 http(s) 链接交给系统浏览器。 */
internal fun handleLink(onLink: ((HupuLinks.Target) -> Boolean)?, context: Context, url: String, view: WebView?) {
    // The caller sees recognised targets first; returning true means it handled the link and
    // nothing else happens.
    val target = HupuLinks.resolve(url)
    if (target != null && onLink != null && onLink(target)) return
    // Thread targets get a built thread page URL and web targets their own URL. Other recognised
    // targets keep the original string, and an unrecognised link continues only if it is http(s);
    // anything else is silently ignored.
    val web = when (target) {
        is HupuLinks.Target.Thread -> "https://bbs.hupu.com/${target.tid}.html"
        is HupuLinks.Target.Web -> target.url
        null -> url.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) } ?: return
        else -> url
    }
    // The in-app web view is used only for recognised targets. Otherwise the system handles the
    // link, the new-task flag allows a non-activity context, and a start failure is swallowed.
    if (view != null && target != null) { view.loadUrl(web); return }
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(web)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** 只看楼主时，筛出的楼层不足一屏且还能续页 → 需要自动补抓。 */
internal fun needAutoFillTop(realTopCount: Int, canLoadMore: Boolean, loadingMore: Boolean, onlyOp: Boolean): Boolean =
    onlyOp && canLoadMore && !loadingMore && realTopCount < 10

/** 点亮 / 取消点亮一条回复：先改本地状态，失败时改回并提示。 */
internal fun toggleReplyLight(state: SnapshotStateMap<String, Boolean>, scope: CoroutineScope, reply: HupuReply, tid: String, fid: String) {
    // Without a login this does nothing and never touches the lit map.
    if (!requireLogin()) return
    // A pid missing from the map counts as not lit.
    val lit = state[reply.pid] == true
    // The flip happens before the request, so the button changes at once.
    state[reply.pid] = !lit
    scope.launch {
        val err = if (lit) cancelLightReply(tid, reply.pid, reply.author?.puid.orEmpty(), fid, null)
        else lightReply(tid, reply.pid, null)
        // Any non-null error string restores the previous value and is shown as a toast.
        if (err != null) { state[reply.pid] = lit; HuzaiToast.show(err) }
    }
}

/**
 * Draws one post or reply body. Blocks are parsed once per HTML string, and the list of image URLs
 * lets a tap open the viewer at that image. The font scale is re-read when `fontScaleVersion`
 * changes.
 */
@Composable
internal fun HtmlContent(
    html: String,
    onLink: ((HupuLinks.Target) -> Boolean)?,
    onImageClick: (urls: List<String>, initial: Int) -> Unit,
    vote: HupuVote?,
    onToast: (String) -> Unit,
) {
    val blocks = remember(html) { htmlBlocks(html) }
    val images = remember(blocks) { blocks.filterIsInstance<HtmlBlock.Image>().map { it.url } }
    val context = LocalContext.current
    val scale = remember(HupuPrefs.fontScaleVersion) { HupuPrefs.loadFontScale() }
    val color = MaterialTheme.colorScheme.onSurface
    val accent = MaterialTheme.colorScheme.primary
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (b in blocks) when (b) {
            is HtmlBlock.Text -> if (b.spans.isEmpty() && EMOJI_TOKEN.containsMatchIn(b.text)) {
                EmojiText(b.text, fontSize = (15f * scale).sp, lineHeight = (22f * scale).sp, color = color)
            } else {
                val text = buildAnnotatedString {
                    append(b.text)
                    for (s in b.spans) {
                        if (s.bold) addStyle(SpanStyle(fontWeight = FontWeight.Bold), s.start, s.end)
                        // Bold is applied before this check, so a bold span without a link still
                        // gets its style.
                        val link = s.link ?: continue
                        addLink(LinkAnnotation.Clickable(link, TextLinkStyles(SpanStyle(color = accent))) {
                            handleLink(onLink, context, link, null)
                        }, s.start, s.end)
                    }
                }
                Text(text, color = color, fontSize = (15f * scale).sp, lineHeight = (22f * scale).sp)
            }
            is HtmlBlock.Image -> AsyncImage(
                model = normalizeImageUrl(b.url),
                contentDescription = "图片",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                    .clickable { onImageClick(images, images.indexOf(b.url).coerceAtLeast(0)) },
            )
            is HtmlBlock.Video -> ReplyVideoCard(b.url, b.cover)
            is HtmlBlock.Audio -> VoiceBubble(b.url, 0)
            is HtmlBlock.Vote -> if (vote != null && vote.voteId == b.voteId) VoteCard(vote, onToast)
            is HtmlBlock.LinkCard -> Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .border(0.6.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
                    .clickable { handleLink(onLink, context, b.url, null) }.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(HupuIcons.globe, null, Modifier.size(18.dp), tint = accent)
                Spacer(Modifier.width(8.dp))
                Text(b.title, color = accent, fontSize = 14.sp, maxLines = 2)
            }
        }
    }
}

@Composable
private fun AuthorLine(author: HupuAuthor?, onOpenUser: () -> Unit, trailing: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No avatar is drawn when `normalizeCover` returns null, and the name then starts at the
        // edge.
        val avatar = normalizeCover(author?.url)
        if (avatar != null) {
            AsyncImage(avatar, null, Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onOpenUser), contentScale = ContentScale.Crop)
            Spacer(Modifier.width(8.dp))
        }
        // The name takes the remaining width, which pushes the trailing content to the end of the
        // row.
        Text(
            author?.name.orEmpty(),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f).clickable(onClick = onOpenUser),
        )
        trailing()
    }
}

@Composable
private fun LightButton(lights: Int, lit: Boolean, onLight: () -> Unit) {
    val tint = if (lit) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Row(Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onLight).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(HupuIcons.light, if (lit) "已点亮" else "点亮", Modifier.size(15.dp), tint = tint)
        Spacer(Modifier.width(3.dp))
        Text(formatCount(lights), color = tint, fontSize = 12.sp)
    }
}

/** 一层楼：作者、点亮、正文、回复视频、楼中楼入口；点「回复」引用这一层。 */
@Composable
internal fun ReplyRow(
    r: HupuReply,
    onOpenFloor: () -> Unit,
    onImageClick: (String, String) -> Unit,
    onLight: () -> Unit,
    lit: Boolean,
    onOpenUser: (String) -> Unit,
    onQuote: () -> Unit,
    highlighted: Boolean,
) {
    // A highlighted row gets a 12% primary tint instead of the surface colour.
    val bg = if (highlighted) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(bg).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The shown count adds one while lit, so 12 lights shows 13 once the user lights the
        // reply. A missing author opens the user page with an empty id.
        AuthorLine(r.author, { onOpenUser(r.author?.puid.orEmpty()) }) { LightButton(r.lights + if (lit) 1 else 0, lit, onLight) }
        // No link handler or vote is passed, so links go straight to `handleLink` and vote blocks
        // draw nothing. An image tap reports only the tapped URL together with this reply's pid.
        HtmlContent(r.content, null, { urls, i -> onImageClick(urls[i], r.pid) }, null, HuzaiToast::show)
        if (r.videoUrl.isNotBlank()) ReplyVideoCard(r.videoUrl, r.videoCover)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The floor link appears only when the reply has nested replies.
            if (r.totalReplies > 0) {
                Text(
                    "查看 ${r.totalReplies} 条回复",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onOpenFloor).padding(4.dp),
                )
            }
            Spacer(Modifier.weight(1f))
            Text(
                "回复",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onQuote).padding(4.dp),
            )
        }
    }
}

/** 楼中楼的一条：按层级缩进。 */
@Composable
internal fun SubReplyRow(
    sub: HupuSubReply,
    onOpenSub: () -> Unit,
    onImageClick: (String?, String?) -> Unit,
    onOpenUser: (String?) -> Unit,
    onQuoteReply: () -> Unit,
    onLightSub: () -> Unit,
    isLiked: Boolean,
    isHighlighted: Boolean,
) {
    val bg = if (isHighlighted) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
    // Indentation is 16 dp per depth level, capped at three levels, so depth 5 indents 48 dp. A
    // tap on the card itself opens the nested reply.
    Column(
        Modifier.fillMaxWidth().padding(start = (16 * sub.depth.coerceAtMost(3)).dp)
            .clip(RoundedCornerShape(12.dp)).background(bg).clickable(onClick = onOpenSub).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The count shown here is only 0 or 1, taken from the local liked flag.
        AuthorLine(sub.author, { onOpenUser(sub.author?.puid) }) { LightButton(if (isLiked) 1 else 0, isLiked, onLightSub) }
        HtmlContent(sub.content, null, { urls, i -> onImageClick(urls[i], sub.pid) }, null, HuzaiToast::show)
        if (sub.videoUrl.isNotBlank()) ReplyVideoCard(sub.videoUrl, sub.videoCover)
        Text(
            "回复",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            modifier = Modifier.align(Alignment.End).clip(RoundedCornerShape(10.dp)).clickable(onClick = onQuoteReply).padding(4.dp),
        )
    }
}
