/*
 * Collects media helpers. They cover URL normalization, which runs before every network load here,
 * count formatting, sticker and inline emoji images, and two network calls. Those calls share one
 * lazily built OkHttpClient and run on the IO dispatcher. emojiSegments splits text into plain and
 * bracketed-URL pieces, which EmojiText renders as inline images. AutoFitScore shrinks a score
 * until it fits one line, and rememberInstantPressScale pairs with pressScale to scale an element
 * while pressed.
 */
package com.java.myapplication.ui.components

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Created on first use and shared by fetchContentLength and downloadImage, so both reuse one
 * connection pool.
 */
private val httpClient by lazy { OkHttpClient() }

/** 补全图片地址：协议相对地址补 https，http 升级为 https。 */
fun normalizeImageUrl(url: String): String {
    val u = url.trim()
    return when {
        u.startsWith("//") -> "https:$u"
        u.startsWith("http://") -> "https://" + u.removePrefix("http://")
        else -> u
    }
}

/** 封面 / 头像地址：空白为 null，否则同 [normalizeImageUrl]。 */
fun normalizeCover(url: String?): String? = url?.takeIf { it.isNotBlank() }?.let(::normalizeImageUrl)

/**
 * This extension and the function above would both compile to a static normalizeCover(String)
 * method, so the JVM name keeps their signatures apart.
 */
@JvmName("normalizeCoverOf")
fun String?.normalizeCover(): String? = normalizeCover(this)

/** 计数显示：一万起用“万”，保留一位小数（12345 → 1.2万）。 */
fun formatCount(n: Int): String = when {
    // 12345 gives "1.2万" and 15000 gives "1.5万". Whole results drop ".0", so 10000 gives "1万" and
    // 99999 rounds to "10万".
    n >= 10_000 -> "%.1f万".format(n / 10_000.0).replace(".0万", "万")
    else -> n.toString()
}

/** 表情图的加载模型：本地导入的表情是文件路径，其余按网络地址。 */
fun stickerImageModel(url: String): Any =
    if (url.startsWith("/")) File(url) else normalizeImageUrl(url)

/** 表情搜索结果格子。 */
@Composable
fun StickerSearchCell(url: String, onClick: () -> Unit) {
    AsyncImage(
        model = stickerImageModel(url),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
            .clickable(onClick = onClick),
    )
}

/** HEAD 请求取资源大小（字节）；未知或失败为 -1。 */
suspend fun fetchContentLength(url: String): Long = withContext(Dispatchers.IO) {
    runCatching {
        // HEAD fetches headers only; a non-2xx status or a missing or non-numeric Content-Length
        // gives -1.
        httpClient.newCall(Request.Builder().url(normalizeImageUrl(url)).head().build()).execute().use {
            if (it.isSuccessful) it.header("Content-Length")?.toLongOrNull() ?: -1L else -1L
        }
    }.getOrDefault(-1L)
}

/** 下载图片存入相册 Pictures/Huzai，返回保存后的 uri；失败为 null。 */
suspend fun downloadImage(context: Context, url: String): String? = withContext(Dispatchers.IO) {
    runCatching {
        httpClient.newCall(Request.Builder().url(normalizeImageUrl(url)).build()).execute().use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) return@use null
            // Falls back to image/jpeg when the type is missing or not an image. The file
            // extension is the subtype, so image/png gives .png.
            val mime = body.contentType()?.toString()?.takeIf { it.startsWith("image/") } ?: "image/jpeg"
            val values = ContentValues().apply {
                // A millisecond timestamp keeps file names distinct across saves.
                put(MediaStore.Images.Media.DISPLAY_NAME, "huzai_${System.currentTimeMillis()}.${mime.substringAfter('/')}")
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Huzai")
            }
            val resolver = context.contentResolver
            // A failed insert returns null instead of a uri, and so does an output stream that
            // cannot open.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@use null
            resolver.openOutputStream(uri)?.use { out -> body.byteStream().copyTo(out) } ?: return@use null
            uri.toString()
        }
    }.getOrNull()
}

/**
 * Matches an http or https URL inside square brackets that contains no brackets or whitespace;
 * group 1 is the URL.
 */
private val EmojiToken = Regex("""\[(https?://[^\[\]\s]+)]""")

/** 把文本切成普通文字段与表情段（方括号包着的图片地址）。 */
internal fun emojiSegments(text: String): List<EmojiSegment> {
    val out = mutableListOf<EmojiSegment>()
    var last = 0
    for (m in EmojiToken.findAll(text)) {
        // Text between matches becomes a plain segment that records its start offset.
        if (m.range.first > last) out += EmojiSegment(text.substring(last, m.range.first), null, last)
        out += EmojiSegment(m.value, m.groupValues[1], m.range.first)
        last = m.range.last + 1
    }
    if (last < text.length) out += EmojiSegment(text.substring(last), null, last)
    return out
}

/** 图文混排文本：表情段显示为与字同高的小图。 */
@Composable
fun EmojiText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    val segments = remember(text) { emojiSegments(text) }
    val annotated = remember(segments) {
        buildAnnotatedString {
            // Inline ids use the segment's start offset, which differs for each emoji, so each id
            // maps to one image; the token itself serves as alternate text.
            segments.forEach { if (it.isEmoji) appendInlineContent("e${it.start}", it.text) else append(it.text) }
        }
    }
    val inline = segments.filter { it.isEmoji }.associate { seg ->
        "e${seg.start}" to InlineTextContent(Placeholder(1.3.em, 1.3.em, PlaceholderVerticalAlign.TextCenter)) {
            AsyncImage(seg.emojiUrl, seg.text, Modifier.fillMaxSize())
        }
    }
    Text(annotated, modifier, color = color, fontSize = fontSize, lineHeight = lineHeight, inlineContent = inline)
}

/** 比分：单行显示，放不下时逐级缩小字号（最小 10sp）。 */
@Composable
fun AutoFitScore(text: String, maxFontSp: Float, color: Color, modifier: Modifier = Modifier) {
    // Resets to maxFontSp when the text or maximum size changes, so a new score starts large
    // again.
    var fontSp by remember(text, maxFontSp) { mutableFloatStateOf(maxFontSp) }
    Text(
        text,
        modifier,
        color = color,
        fontSize = fontSp.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        softWrap = false,
        onTextLayout = { if (it.didOverflowWidth && fontSp > 10f) fontSp -= 1f },
    )
}

/** 按下即缩小的按压反馈：返回要挂在元素上的手势 Modifier 与缩放值，配合 [pressScale] 使用。 */
@Composable
fun rememberInstantPressScale(): Pair<Modifier, State<Float>> {
    val pressed = remember { mutableStateOf(false) }
    // Scale is 0.88 while pressed and springs back to 1 with a little bounce on release.
    val scale = animateFloatAsState(if (pressed.value) 0.88f else 1f, spring(dampingRatio = 0.6f, stiffness = 800f), label = "pressScale")
    // Remembered with pointerInput(Unit), so the gesture loop starts once and keeps writing to the
    // same pressed state.
    val gesture = remember { Modifier.pointerInput(Unit) { awaitEachGesture { awaitPressGesture(pressed) } } }
    return gesture to scale
}

/**
 * Reading the state inside the graphicsLayer block updates only the layer on each animation frame,
 * without recomposing the caller.
 */
fun Modifier.pressScale(scale: State<Float>): Modifier = graphicsLayer {
    scaleX = scale.value
    scaleY = scale.value
}
