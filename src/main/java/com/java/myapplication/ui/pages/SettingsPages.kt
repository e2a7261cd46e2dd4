/*
 * Settings screens built on SlidePage: keyword filters and a blacklist, a font-scale track, the
 * default topic sort and start tab, and an about page with a crash-log viewer. Each screen loads
 * its values from HupuPrefs once when first composed and keeps them in remembered state. Each
 * click handler that changes a value also writes it to HupuPrefs, so there is no separate save
 * step. The keyword helpers map a group key to one of the three lists in HupuFilter.Keywords, and
 * add and remove both go through them before saving. About opens a second layer on top of itself,
 * either a text page or the crash-log page.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.BuildConfig
import com.java.myapplication.data.HupuBlacklistEntry
import com.java.myapplication.data.HupuCrashLog
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.huzaiFieldColors
import kotlin.math.roundToInt

/**
 * Each group key is paired with its on-screen label. The keys must match the branches in of and
 * with, and they also serve as LazyColumn item keys and test tags.
 */
private val KEYWORD_GROUPS = listOf("titles" to "标题关键词", "boards" to "分区关键词", "comments" to "评论关键词")

/**
 * Any key other than titles or boards falls through to comments, so an unknown key reads the
 * comments list.
 */
private fun HupuFilter.Keywords.of(group: String) = when (group) { "titles" -> titles; "boards" -> boards; else -> comments }

/**
 * Returns a copy with one list replaced and the other two unchanged. The same fallback to comments
 * applies.
 */
private fun HupuFilter.Keywords.with(group: String, list: List<String>) = when (group) {
    "titles" -> copy(titles = list)
    "boards" -> copy(boards = list)
    else -> copy(comments = list)
}

/** 往 [group] 组加一个关键词（去空白、去重），存盘后 [onDone]（清空输入框）。空白不加。 */
internal fun add(keywords: MutableState<HupuFilter.Keywords>, group: String, word: String, onDone: () -> Unit) {
    val w = word.trim()
    if (w.isEmpty()) return
    val cur = keywords.value.of(group)
    // Duplicates are compared ignoring case, so "Abc" is not added while "abc" is present, and the
    // stored spelling stays the one added first.
    if (cur.none { it.equals(w, ignoreCase = true) }) {
        keywords.value = keywords.value.with(group, cur + w)
        // The keywords are saved only when the list actually changed.
        HupuPrefs.saveFilterKeywords(keywords.value)
    }
    // onDone runs for duplicates too, so the field is cleared either way. Only blank input returns
    // before this point and keeps its text.
    onDone()
}

/** 从 [group] 组去掉关键词 [word] 并存盘。 */
internal fun remove(keywords: MutableState<HupuFilter.Keywords>, group: String, word: String) {
    // List minus removes the first exact, case-sensitive match. Removing a word that is absent
    // still saves the unchanged keywords.
    keywords.value = keywords.value.with(group, keywords.value.of(group) - word)
    HupuPrefs.saveFilterKeywords(keywords.value)
}

/** 黑名单的一行：头像、昵称，点开其主页；右侧「移出」。 */
@Composable
internal fun BlacklistRow(entry: HupuBlacklistEntry, onOpenUser: () -> Unit, onRemove: () -> Unit) {
    // The row as a whole opens the user's page, while the remove label has its own clickable, so a
    // tap on it removes the entry instead.
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpenUser).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(entry.avatar, null, Modifier.size(36.dp).clip(CircleShape))
        Spacer(Modifier.width(10.dp))
        // When the name is empty, the euid is shown instead.
        Text(entry.name.ifEmpty { entry.euid }, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
        Text("移出", Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onRemove).padding(horizontal = 12.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
    }
}

@OptIn(ExperimentalLayoutApi::class)
private fun LazyListScope.keywordGroup(group: String, label: String, keywords: MutableState<HupuFilter.Keywords>) {
    // One item per group, keyed by the group key, so the item and its remembered input text stay
    // tied to that group.
    item(key = group) {
        var text by remember { mutableStateOf("") }
        // The callbacks are remembered against the keywords holder, so they are rebuilt only when
        // a different holder is passed.
        val onAdd = remember(keywords) { KeywordAddRefOne(keywords) }
        val onRemove = remember(keywords) { KeywordRemoveRefOne(keywords) }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(label, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface)
            OutlinedTextField(
                text, { text = it }, Modifier.fillMaxWidth().testTag("kw-$group"),
                placeholder = FilterBlockSettingsSingletons.keywordPlaceholder,
                singleLine = true, shape = RoundedCornerShape(22.dp), colors = huzaiFieldColors(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onAdd(group, text) { text = "" } }),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The chips are rebuilt from the current list whenever keywords.value changes, and
                // tapping a chip removes its word.
                keywords.value.of(group).forEach { w ->
                    Row(
                        Modifier.clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.surface)
                            .clickable { onRemove(group, w) }.padding(start = 12.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(w, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
                        Box(Modifier.size(18.dp), contentAlignment = Alignment.Center) {
                            FilterBlockSettingsSingletons.keywordRemoveIcon()
                        }
                    }
                }
            }
        }
    }
}

/** 过滤与屏蔽：标题 / 分区 / 评论三组关键词，与本机黑名单（点开其主页、移出）。 */
@Composable
fun FilterBlockSettingsPage(onClose: () -> Unit, onOpenUser: (HupuBlacklistEntry) -> Unit) {
    // Both lists are loaded from prefs once on entry. After that, edits update the state and the
    // stored copy together.
    val keywords = remember { mutableStateOf(HupuPrefs.loadFilterKeywords()) }
    val entries = remember { mutableStateOf(HupuPrefs.loadBlacklistEntries()) }
    val s = FilterBlockSettingsSingletons
    SlidePage("过滤与屏蔽", onClose) { topInset ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 120.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item(content = s.keywordFilterHint)
            // Adds the three keyword items in KEYWORD_GROUPS order.
            KEYWORD_GROUPS.forEach { (group, label) -> keywordGroup(group, label, keywords) }
            item(content = s.filterScopeNote)
            item { Text("黑名单", fontSize = 14.sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface) }
            item(content = s.blacklistHint)
            val list = entries.value
            // An empty blacklist shows a hint, and the items call below then adds no rows.
            if (list.isEmpty()) item(content = s.blacklistEmptyHint)
            val row = FilterBlockSettingsItem(list, onOpenUser, entries)
            // Rows are keyed by euid, and LazyColumn requires each key to be unique, so every
            // entry needs a distinct euid.
            items(list.size, key = { list[it].euid }) { row(this, it) }
        }
    }
}

/** 显示设置：正文字号 0.8–1.6 倍，点按或拖动刻度条，帖子正文随之缩放。 */
@Composable
fun DisplaySettingsPage(onClose: () -> Unit) {
    // The scale starts from the stored value.
    val scale = remember { mutableFloatStateOf(HupuPrefs.loadFontScale()) }
    // The track width starts at 1 and is kept at 1 or more, so the gesture handlers never receive
    // a zero width.
    var trackW by remember { mutableStateOf(1f) }
    // A range of 0.8 to 1.6 gives a span of 0.8. A scale of 1.2 fills (1.2 − 0.8) / 0.8, which is
    // half the track.
    val span = 1.6f - 0.8f
    SlidePage(
        "显示设置", onClose,
        backProgress = ::DisplaySettingsBackProgress, backIgnore = DisplaySettingsBackNoOp, reset = ::snapDisplayProgressToFull,
        dispose = ::DisplaySettingsOnDispose,
    ) { topInset ->
        Column(Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, top = topInset + 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The label rounds the scale to a percentage, so 1.25 shows as 125%.
            Text("正文字号  ${(scale.floatValue * 100).roundToInt()}%", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Box(
                Modifier.fillMaxWidth().height(36.dp).testTag("font-track")
                    .onSizeChanged { trackW = it.width.toFloat().coerceAtLeast(1f) }
                    .pointerInput(trackW, FontStepTapHandler(span, trackW, scale))
                    .pointerInput(trackW, FontStepDragHandler(scale, span, trackW)),
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.surfaceVariant))
                // The filled fraction is 0 at a scale of 0.8 and 1 at a scale of 1.6.
                Box(Modifier.fillMaxWidth((scale.floatValue - 0.8f) / span).height(4.dp).background(MaterialTheme.colorScheme.primary))
            }
            // The text size and line height scale by the same factor. At 1.25, for example, 16sp
            // becomes 20sp and 24sp becomes 30sp.
            Text(
                "预览：帖子正文会按这个字号显示。",
                fontSize = 16.sp * scale.floatValue, lineHeight = 24.sp * scale.floatValue, color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * The position in this list is the value stored as the start tab, so reordering it changes which
 * tab a saved preference opens.
 */
private val START_TABS = listOf("首页", "专区", "评分", "我的")

/** 默认排序：进专区时默认选中的排序（按标题），以及启动时打开的 tab。 */
@Composable
fun DefaultSortPage(onClose: () -> Unit) {
    // A null title means the topic's own web default is followed.
    var title by remember { mutableStateOf(HupuPrefs.loadDefaultTopicSortTitle()) }
    var startTab by remember { mutableStateOf(HupuPrefs.loadStartTab()) }
    // Gathers every sort title from all stored tab lists and drops repeats, so a title shared by
    // several topics appears once. This is computed only once, when the page is first composed.
    val titles = remember { HupuPrefs.loadTopicSortTabs().values.flatten().map { it.title }.distinct() }
    SlidePage(
        "默认排序", onClose,
        backProgress = ::DefaultSortBackProgress, backIgnore = DefaultSortBackNoOp, reset = ::defaultSortReset, dispose = ::DefaultSortDispose,
    ) { topInset ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(0.dp, topInset + 4.dp, 0.dp, 120.dp)) {
            item { Text("专区默认排序", Modifier.padding(16.dp, 8.dp), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Choosing this row stores null, which clears any chosen title.
            item { CheckRow("跟随网页默认", null, title == null) { title = null; HupuPrefs.saveDefaultTopicSortTitle(null) }; Hairline() }
            titles.forEach { t ->
                item { CheckRow(t, null, title == t) { title = t; HupuPrefs.saveDefaultTopicSortTitle(t) }; Hairline() }
            }
            // Shown when no topic sort tabs have been stored.
            if (titles.isEmpty()) item {
                Text("打开过的专区的排序会出现在这里", Modifier.padding(16.dp, 8.dp), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            item { Text("启动时打开", Modifier.padding(16.dp, 16.dp, 16.dp, 8.dp), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Both the check mark and the saved value use the index into START_TABS.
            START_TABS.forEachIndexed { i, t ->
                item { CheckRow(t, null, startTab == i) { startTab = i; HupuPrefs.saveStartTab(i) }; Hairline() }
            }
        }
    }
}

private fun aboutText(sub: AboutSub): String = when (sub) {
    AboutSub.PRIVACY -> "本应用不收集个人信息。登录信息（Cookie）、浏览记录、过滤词与黑名单只保存在本机，退出登录或清空即删除。"
    AboutSub.LICENSE -> "本应用使用了 Jetpack Compose、OkHttp、Coil、Media3、Kotlin Coroutines 与 Backdrop 等开源库，各自遵循其开源许可（Apache License 2.0 等）。"
    AboutSub.DISCLAIMER -> "本应用为第三方客户端，内容均来自论坛网页，版权归原作者所有；本应用不对内容负责。"
    // CRASH opens its own page instead of the text view, so it has no text here.
    AboutSub.CRASH -> ""
}

/** 关于：隐私、许可、免责声明与崩溃日志各一页。 */
@Composable
fun AboutPage(onClose: () -> Unit) {
    // null shows the main about list, and any other value opens that sub-page on top of it.
    var sub by remember { mutableStateOf<AboutSub?>(null) }
    SlidePage("关于", onClose, backProgress = ::UpdateBackProgress, reset = ::resetProgress) { topInset ->
        Column(Modifier.fillMaxSize().padding(top = topInset + 8.dp)) {
            Text("Huzai v${BuildConfig.VERSION_NAME}", Modifier.padding(16.dp), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // One row per AboutSub entry, in declaration order.
            AboutSub.entries.forEach { s -> SettingsRow(s.title) { sub = s }; Hairline() }
        }
    }
    // The sub-page is drawn after the main page with zIndex 3f, so it covers it. Closing the
    // sub-page sets sub back to null.
    when (val s = sub) {
        null -> {}
        AboutSub.CRASH -> CrashLogPage { sub = null }
        else -> SlidePage(s.title, { sub = null }, zIndex = 3f) { topInset ->
            Text(aboutText(s), Modifier.padding(start = 16.dp, end = 16.dp, top = topInset + 8.dp), fontSize = 14.sp, lineHeight = 22.sp,
                color = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** 崩溃日志：开关（开启后记录崩溃与播放错误）、日志内容、保存日志（存为用户选定的文本文件）与清空。 */
@Composable
private fun CrashLogPage(onClose: () -> Unit) {
    val context = LocalContext.current
    var enabled by remember { mutableStateOf(HupuPrefs.isCrashLogEnabled()) }
    // The log is read once here and read again after clearing or toggling, so entries written
    // while the page is open appear only after one of those actions.
    var log by remember { mutableStateOf(HupuCrashLog.readForDisplay()) }
    // CreateDocument lets the user pick a plain-text file. A null uri means the pick was
    // cancelled, and nothing is written.
    val saveLog = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The log is read again at save time instead of using the displayed state. Any exception,
        // including a null stream hitting !!, turns into the failure toast.
        val saved = runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(HupuCrashLog.readForDisplay().toByteArray()) } }
        HuzaiToast.show(if (saved.isSuccess) "日志已保存" else "保存失败")
    }
    SlidePage(AboutSub.CRASH.title, onClose, zIndex = 3f, actions = {
        Text("保存日志", Modifier.clip(RoundedCornerShape(50)).clickable { saveLog.launch("huzai_crash_log.txt") }
            .padding(horizontal = 10.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
        Text("清空", Modifier.clip(RoundedCornerShape(50)).clickable { HupuCrashLog.clear(); log = HupuCrashLog.readForDisplay() }
            .padding(horizontal = 10.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
    }) { topInset ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 120.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("崩溃日志与视频监听", Modifier.weight(1f), fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface)
                    // The new setting is stored through HupuCrashLog with the context, and then
                    // the displayed log is refreshed.
                    Switch(enabled, { on -> enabled = on; HupuCrashLog.setEnabled(context, on); log = HupuCrashLog.readForDisplay() })
                }
            }
            // A monospace font keeps the columns of the log text aligned.
            item { Text(log, Modifier.fillMaxHeight().padding(top = 12.dp), fontSize = 12.sp, fontFamily = FontFamily.Monospace,
                color = MaterialTheme.colorScheme.onSurface) }
        }
    }
}
