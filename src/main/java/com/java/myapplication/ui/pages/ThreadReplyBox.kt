/*
 * Shows a bottom reply sheet over a dimmed backdrop, editing the caller's `replyText` and `images`
 * in place and calling `onSend` only while not `sending`. A toggle swaps the soft keyboard for a
 * sticker pane, and back or a tap on the backdrop closes the pane first and then the sheet. The
 * sticker pane either lists recent and locally imported stickers, or searches through a
 * `StickerSearchController` that loads more pages as the grid nears its end. Picking a sticker
 * records it as recent and inserts its bracketed URL token into the reply text.
 */
package com.java.myapplication.ui.pages
import coil.compose.AsyncImage
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.rememberLauncherForActivityResult
import android.net.Uri

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuSticker
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.StickerAddCell
import com.java.myapplication.ui.components.StickerGridItemContent
import com.java.myapplication.ui.components.StickerGridItemKey
import com.java.myapplication.ui.components.StickerKeyboardDispose
import com.java.myapplication.ui.components.StickerSearchController
import com.java.myapplication.ui.components.huzaiFieldColors
import com.java.myapplication.ui.components.loadMoreStickers
import com.java.myapplication.ui.components.stickerImageModel

/** 表情在正文里的写法：方括号包着图片地址（EmojiText 按此显示为小图）。 */
private fun stickerToken(url: String) = "[$url]"

/**
 * 回复框：文字输入，表情面板（最近使用 / 本地导入 / 搜索），发送。引用某层时标题写「回复 @名字」。
 */
@Composable
internal fun ThreadReplyBox(
    replyText: MutableState<String>,
    quoteName: String,
    sending: Boolean,
    onSend: () -> Unit,
    images: MutableList<Uri>,
    onDismiss: () -> Unit,
) {
    // 配图：最多 9 张，发送时上传。
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { picked ->
        images.addAll(picked.filter { it !in images }.take(9 - images.size))
    }
    // May be null, which is why every keyboard call below uses a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    var emojiOpen by remember { mutableStateOf(false) }
    // Runs once for the sheet's lifetime; `StickerKeyboardDispose` receives the keyboard
    // controller and supplies the disposal result.
    DisposableEffect(Unit) { StickerKeyboardDispose(keyboard) }
    // Back closes the sticker pane first; only a second back dismisses the sheet.
    BackHandler { if (emojiOpen) emojiOpen = false else onDismiss() }
    val stickerToast = HupuPrefs.stickerToast
    // Keyed on the message value: a new message is shown once, then cleared in prefs so it does
    // not repeat. The cleared value also relaunches this effect, which does nothing for null.
    LaunchedEffect(stickerToast) { stickerToast?.let { HuzaiToast.show(it); HupuPrefs.setStickerToast(null) } }
    // A tap anywhere on the dimmed backdrop dismisses the sheet.
    Box(Modifier.fillMaxSize().zIndex(12f).background(Color.Black.copy(alpha = 0.32f)).clickable(interactionSource = null, indication = null, onClick = onDismiss)) {
        Column(
            Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable(interactionSource = null, indication = null) {}
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // An empty `quoteName` means the reply goes to the thread starter rather than to a
            // floor.
            Text(
                if (quoteName.isNotEmpty()) "回复 @$quoteName" else "回复楼主",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            OutlinedTextField(
                value = replyText.value,
                onValueChange = { replyText.value = it },
                modifier = Modifier.fillMaxWidth().height(110.dp)
                    .pointerInput(emojiOpen, ThreadReplyBoxPointerHandler(emojiOpen, keyboard) { emojiOpen = false }),
                placeholder = { Text("说点什么…", fontSize = 14.sp) },
                shape = RoundedCornerShape(14.dp),
                colors = huzaiFieldColors(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                BoxAction(if (emojiOpen) "键盘" else "表情") {
                    // This uses the value from before the flip: opening the pane hides the
                    // keyboard, and closing it brings the keyboard back.
                    if (!emojiOpen) keyboard?.hide() else keyboard?.show()
                    emojiOpen = !emojiOpen
                }
                Spacer(Modifier.width(8.dp))
                // The picker is not opened once nine images are attached. The result callback also
                // caps at nine: with 7 attached and 4 new URIs picked, `take(2)` keeps two, and
                // duplicates are filtered out first.
                BoxAction("图片") { if (images.size < 9) pickImages.launch("image/*") }
                Spacer(Modifier.weight(1f))
                // Taps are ignored while sending, so one reply cannot be sent twice from here.
                BoxAction(if (sending) "发送中…" else "发送", primary = true) { if (!sending) onSend() }
            }
            // Each thumbnail removes its own URI from the caller's list when tapped.
            if (images.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                images.forEach { uri ->
                    AsyncImage(
                        model = uri, contentDescription = "移除图片", contentScale = ContentScale.Crop,
                        modifier = Modifier.size(52.dp).clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = ThreadReplyBoxRemoveImageAction({ images.remove(it) }, uri)),
                    )
                }
            }
            // The pane sits below the action row inside the sheet, so the sheet grows upward while
            // the pane is open.
            if (emojiOpen) StickerPane(replyText)
        }
    }
}

/** 圆角文字按钮；primary 为选中 / 主操作。 */
@Composable
internal fun BoxAction(label: String, primary: Boolean = false, onClick: () -> Unit) {
    // Non-primary buttons get a faint 8% `onSurface` fill instead of the primary colour.
    val fill = if (primary) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    Text(
        label,
        color = if (primary) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
        modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(fill).clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/** 表情面板：「最近」为最近使用与本地导入（首格导入），「搜索」按关键词搜表情包，滚到底续页；点选即把表情写进回复。 */
@Composable
private fun StickerPane(replyText: MutableState<String>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered once with this pane's scope, so search jobs end when the pane leaves composition.
    val controller = remember { StickerSearchController(scope) }
    var searching by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Recording the sticker as recent comes before inserting its token. Keying on `replyText`
    // rebinds the insert if the caller passes another state.
    val pick = remember(replyText) {
        { s: HupuSticker -> HupuPrefs.pushStickerRecent(s.url); ReplyTokenInsertAction(stickerToken(s.url), replyText).invoke() }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The "最近" tab is highlighted when not searching and "搜索" when searching; each only
            // sets the mode.
            BoxAction("最近", primary = !searching) { searching = false }
            BoxAction("搜索", primary = searching) { searching = true }
        }
        if (!searching) {
            val stickerToast = HupuPrefs.stickerToast
            // Rebuilt when the sticker toast value changes, so new imports appear after the toast.
            // Recent URLs come before local ones, and `distinct()` drops a URL present in both.
            // Each entry maps a sticker's token to its image model string.
            val entries = remember(stickerToast) {
                (HupuPrefs.loadStickerRecent() + HupuPrefs.loadLocalStickers(context)).distinct()
                    .associate { stickerToken(it) to (stickerImageModel(it).toString()) }.entries.toList()
            }
            val content = remember(entries, replyText) { RecentStickerItemContent(entries, replyText) }
            LazyVerticalGrid(GridCells.Adaptive(44.dp), Modifier.fillMaxWidth().height(180.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The import cell always takes grid slot 0, so stickers start at slot 1.
                item { StickerAddCell() }
                items(entries.size) { content(this, it) }
            }
        } else {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; controller.submit(it, keepItems = true) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("搜索表情包", fontSize = 14.sp) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = huzaiFieldColors(),
            )
            val gridState = rememberLazyGridState()
            LaunchedEffect(gridState, controller) {
                // Emits the last visible index, or -1 with nothing visible. With 40 results, index
                // 36 or more requests another page. The non-empty check stops paging before the
                // first results exist.
                snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }.collect { last ->
                    if (controller.items.isNotEmpty() && last >= controller.items.size - 4) loadMoreStickers(controller)
                }
            }
            val items = controller.items
            val content = remember(items, pick) { StickerGridItemContent(items, pick) }
            when {
                controller.loading -> Text("搜索中…", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                controller.failed -> Text("搜索失败", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                controller.empty -> Text("没有找到表情", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyVerticalGrid(GridCells.Fixed(4), Modifier.fillMaxWidth().height(180.dp), gridState, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by sticker URL, so appended pages keep the existing cells'
                // identity.
                items(items.size, key = StickerGridItemKey({ it.url }, items)) { content(this, it) }
            }
        }
    }
}
