/*
 * Lets the user choose, order and remove home-feed channels, and writes each change straight to
 * HupuPrefs. TopicPickerPage loads the board's hot topics and all categories, and seeds the
 * selection from saved prefs or, if none are saved, from the hot topics. The selection feeds two
 * views: SelectedBar, which reorders channels by long-press drag and removes them by tap, and a
 * searchable, category-filtered list of TopicPickRow entries that toggle membership. Two rules
 * constrain each other: the fixed hot channel can only be hidden while at least one custom channel
 * is selected, and the last custom channel cannot be removed while hot is hidden. The page slides
 * in and out on one Animatable progress that is shared by the enter effect, the top-bar back
 * button and the predictive back gesture, and SecondaryPage.exit runs at most once per enter.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.FixedChannelRow
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.animateChipCenterTo
import com.java.myapplication.ui.components.chipBarClip
import com.java.myapplication.ui.components.huzaiFieldColors
import com.java.myapplication.ui.components.LiquidIconButton
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.LiquidGlassDialog
import com.java.myapplication.ui.theme.isAppDarkTheme
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 自定义首页频道：最多 20 个频道，选择结果实时写回 HupuPrefs。
 */
@Composable
fun TopicPickerPage(onClose: () -> Unit) {
    val repo = remember { HupuRepository() }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }
    // Bumping this key re-runs the load effect below; the ErrorRetry callback is what increments
    // it.
    var retryKey by remember { mutableIntStateOf(0) }
    var hotTopics by remember { mutableStateOf<List<HupuTopicInfo>>(emptyList()) }
    var categories by remember { mutableStateOf<List<HupuCategory>>(emptyList()) }
    // The holder is kept alongside the delegated var so that toggleTopic can be passed the state
    // object itself rather than a snapshot of the list.
    val selectedState = remember { mutableStateOf<List<HupuTopicInfo>>(emptyList()) }
    var selected by selectedState
    var query by remember { mutableStateOf("") }
    var activePartitionId by remember { mutableStateOf<String?>(null) }
    // The holder is passed to toggleTopic, and the hint effect further down is keyed on its value.
    val limitHintState = remember { mutableIntStateOf(0) }
    var limitHintCount by limitHintState
    // 热帖固定频道是否已隐藏
    val hotRemovedState = remember { mutableStateOf(HupuPrefs.isHomeHotHidden()) }
    var hotRemoved by hotRemovedState
    // Example: with hot shown and nothing selected this is false, so the hot row is locked on;
    // hiding hot or selecting one topic makes it true.
    val pickerManaging = hotRemoved || selected.isNotEmpty()
    // 热帖已隐藏且只剩一个自定义频道时，最后一个频道不可移除
    val lastOneLocked = hotRemoved && selected.size == 1

    // 进入/退出滑动动画（走 SecondaryPage 计数）
    val nestedProgress = remember { Animatable(0f) }
    // Guards SecondaryPage.exit so it runs at most once per enter, whether the page leaves through
    // the close animation or through disposal.
    var nestedEntered by remember { mutableStateOf(false) }
    // Runs once on entry: it marks the page as entered before raising the counter, then slides the
    // page in over 280 ms.
    LaunchedEffect(Unit) {
        nestedEntered = true
        SecondaryPage.enter()
        nestedProgress.animateTo(1f, tween(280))
    }
    // Covers leaving composition without going through the close path; the flag prevents a second
    // exit when the close effect has already run one.
    DisposableEffect(Unit) {
        onDispose {
            if (nestedEntered) { nestedEntered = false; SecondaryPage.exit() }
        }
    }
    var nestedClosing by remember { mutableStateOf(false) }
    // Every close trigger only sets nestedClosing. This effect then runs the exit, the 280 ms
    // slide-out and finally onClose, in that order, so the caller removes the page only once it is
    // offscreen.
    LaunchedEffect(nestedClosing) {
        if (nestedClosing) {
            if (nestedEntered) { nestedEntered = false; SecondaryPage.exit() }
            nestedProgress.animateTo(0f, tween(280))
            onClose()
        }
    }
    // 预测返回：手势跟随进度，完成后关闭；取消时回弹
    PredictiveBackHandler { backEvents ->
        if (nestedClosing) {
            // While a close is already under way, the gesture's events are still drained so the
            // handler completes, but the progress is left untouched.
            backEvents.collect { }
            return@PredictiveBackHandler
        }
        try {
            // Gesture progress from 0 to 1 maps to page progress from 1 to 0; at 0.3 of the swipe,
            // the page sits 30% of its width to the right.
            backEvents.collect { event -> nestedProgress.snapTo(1f - event.progress) }
            // Once the gesture commits, the slide finishes in 120 ms. The close effect then finds
            // the progress already at 0 and goes straight on to onClose.
            nestedProgress.animateTo(0f, tween(120))
            nestedClosing = true
        } catch (e: CancellationException) {
            // A cancelled gesture springs the page back to fully shown. NonCancellable lets that
            // animation run while this coroutine is being cancelled, and the rethrow keeps the
            // cancellation propagating.
            withContext(NonCancellable) { nestedProgress.animateTo(1f) }
            throw e
        }
    }

    // 拉 board（hotTopics 作「热帖」基础集）+ categories（全部频道）
    LaunchedEffect(retryKey) {
        loading = true
        error = false
        // Board and categories are fetched one after the other. The board may come back null, and
        // either source may be empty.
        val board = repo.board()
        val cats = repo.categories()
        // Only when both sources give nothing is it an error; one non-empty source is enough to
        // show the content.
        if (board?.hotTopics.isNullOrEmpty() && cats.isEmpty()) {
            error = true
        } else {
            hotTopics = board?.hotTopics ?: emptyList()
            // categories 用于选择器列表（tab + 搜索）
            categories = cats
            // With no saved custom list, the hot topics become the starting selection; this
            // assignment is not written back to prefs here.
            selected = if (HupuPrefs.hasCustomHomeTopics()) HupuPrefs.loadHomeTopics() else hotTopics
            // 边界：热帖隐藏且已选为空是非法状态 → 恢复热帖
            if (HupuPrefs.isHomeHotHidden() && selected.isEmpty()) {
                hotRemoved = false
                HupuPrefs.setHomeHotHidden(false)
            }
        }
        // Loading is cleared on both the error and the success path, so the spinner is always
        // replaced by either ErrorRetry or the content.
        loading = false
    }

    // 选择/取消选择某频道（最多 20 个 + 实时同步 HupuPrefs）
    fun toggleTopic(info: HupuTopicInfo) = hotRemovedState.toggleTopic(selectedState, limitHintState, info)

    // 已选栏移除（保留至少一个时禁用）
    fun removeTopic(info: HupuTopicInfo) {
        // This is the lastOneLocked condition, checked again here so that a stale click cannot
        // drop the last channel while hot is hidden.
        if (hotRemoved && selected.size == 1) return
        // Removal matches by url, so every entry sharing that url is dropped; the remaining
        // entries keep their order.
        val rest = selected.filter { it.url != info.url }
        selected = rest
        HupuPrefs.saveHomeTopics(rest)
    }

    /** 长按拖动排序后回写：selected 新顺序 + save。 */
    fun reorderTopics(newList: List<HupuTopicInfo>) {
        // Receives the complete reordered list from SelectedBar, not a single move, and persists
        // it as given.
        selected = newList
        HupuPrefs.saveHomeTopics(newList)
    }

    // 重置频道确认
    var resetDialog by remember { mutableStateOf(false) }

    /** 重置首页频道（只留热帖）。 */
    fun resetDefaultTopics() {
        // Saves an empty list and clears the selection. If hot was hidden, it is shown again, so
        // the page never ends up with neither hot nor any custom channel.
        HupuPrefs.saveHomeTopics(emptyList())
        selected = emptyList()
        if (hotRemoved) { hotRemoved = false; HupuPrefs.setHomeHotHidden(false) }
    }

    // layerBackdrop 录制页面，供重置对话框的玻璃效果使用
    val pageBg = MaterialTheme.colorScheme.background
    // The backdrop paints the page background first and then the recorded content, so the dialog's
    // glass samples an opaque page rather than transparent gaps.
    val backdrop = rememberLayerBackdrop {
        drawRect(pageBg)
        drawContent()
    }

    // 全部分类下的频道（按 url 去重）
    val allTopics = remember(categories) {
        // Flattening and then applying distinctBy keeps the first occurrence of each url, so a
        // topic listed under several categories appears only once.
        categories.flatMap { it.topics }.distinctBy { it.url }
    }
    // 当前分类下的频道；搜索时在全部频道中匹配
    val filtered = remember(query, allTopics, activePartitionId, categories) {
        // An active id that matches no category falls back to all topics instead of an empty list.
        val base = if (activePartitionId != null) {
            categories.firstOrNull { it.cateId == activePartitionId }?.topics ?: allTopics
        } else {
            allTopics
        }
        // Deduplicating again is needed because a single category can also repeat a url, and the
        // list below uses url as its item key.
        if (query.isBlank()) {
            base.distinctBy { it.url }
        } else {
            // A non-blank query ignores the active category and matches names across all topics;
            // for example, the query " nba " is trimmed and matches "NBA".
            allTopics.filter { it.name.contains(query.trim(), ignoreCase = true) }.distinctBy { it.url }
        }
    }

    var limitHintVisible by remember { mutableStateOf(false) }
    // Keyed on the counter, so each new limit hit cancels the running delay and shows the hint for
    // a fresh 1.6 s. The check for a value above 0 keeps the hint hidden on first composition.
    LaunchedEffect(limitHintCount) {
        if (limitHintCount > 0) {
            limitHintVisible = true
            delay(1600)
            limitHintVisible = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(2f)
            // 进入/退出：按进度横向平移
            .graphicsLayer {
                // Progress 1 puts the page in place and 0 puts it one full width to the right; at
                // 0.5 it is shifted by half its width.
                translationX = (1f - nestedProgress.value) * size.width
            }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        // Everything in this column is recorded into the backdrop; the reset dialog, drawn outside
        // the column, is not.
        Column(Modifier.fillMaxSize().layerBackdrop(backdrop)) {
            CenteredTopBar(
                title = "自定义首页频道",
                onBack = { nestedClosing = true },
                actions = {
                    Text(
                        "${selected.size}/20",
                        color = if (selected.size >= 20) {
                            // At 20 or more, the counter switches to the error color, matching the
                            // limit hint.
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.width(4.dp))
                    // 重置：清空自定义频道（只留热帖），二次确认防手滑
                    LiquidIconButton(
                        icon = Icons.Rounded.Refresh,
                        contentDescription = "重置频道",
                        onClick = { resetDialog = true },
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
            when {
                // Shown on every load, including retries, because the load effect sets loading
                // back to true each time.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error -> ErrorRetry(onRetry = { retryKey++ })
                else -> {
                    // 热帖固定频道行（首页固定第一，可隐藏，不参与排序）
                    FixedChannelRow(
                        title = "热帖",
                        subtitle = if (pickerManaging) "首页默认内容流 · 不参与排序" else "至少保留一个频道",
                        checked = !hotRemoved,
                        locked = !pickerManaging,
                        onCheckedChange = { newChecked ->
                            hotRemoved = !newChecked
                            HupuPrefs.setHomeHotHidden(hotRemoved)
                        },
                    )
                    // 自定义频道已选栏（长按拖拽排序 + 单击移除）
                    if (selected.isEmpty()) {
                        Text(
                            "还没有选择频道，从下方勾选吧",
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    } else {
                        // Passing removable as false hides the remove badges and disables taps in
                        // the bar, matching the guard in removeTopic.
                        SelectedBar(
                            selected = selected,
                            onReorder = ::reorderTopics,
                            onRemove = ::removeTopic,
                            removable = !lastOneLocked,
                        )
                    }
                    Text(
                        "长按拖动排序 · 点按移除",
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                    // 搜索（在全部频道中过滤）
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .clip(RoundedCornerShape(22.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
                        textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
                        singleLine = true,
                        placeholder = { Text("搜索频道", fontSize = 14.sp, maxLines = 1) },
                        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                        trailingIcon = {
                            if (query.isNotEmpty()) {
                                IconButton(onClick = { query = "" }) {
                                    Icon(Icons.Rounded.Close, contentDescription = "清空")
                                }
                            }
                        },
                        shape = RoundedCornerShape(22.dp),
                        colors = huzaiFieldColors(secondary = false),
                    )

                    // 分类标签栏（全部 + 各分类），选中项滚动居中
                    val cateBarState = rememberLazyListState()
                    // Gives the chip's index in the row. Index 0 is the "全部" chip, so category i
                    // sits at i+1; an unknown id gives -1+1 = 0 and therefore points at "全部".
                    val cateSelIdx = if (activePartitionId != null) {
                        categories.indexOfFirst { it.cateId == activePartitionId } + 1
                    } else {
                        0
                    }
                    // Re-runs on each category change, so the newly selected chip is scrolled into
                    // place using the index computed above.
                    LaunchedEffect(activePartitionId) {
                        CateBarScroller(cateSelIdx, cateBarState).scroll()
                    }
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .chipBarClip()
                            .padding(bottom = 8.dp),
                        state = cateBarState,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // This chip is item 0 of the row, which is why cateSelIdx adds one to each
                        // category index.
                        item(key = "cate-all") {
                            Chip(
                                label = "全部",
                                selected = activePartitionId == null,
                                onClick = { activePartitionId = null },
                            )
                        }
                        items(categories, key = { it.cateId }) { cat ->
                            Chip(
                                label = cat.name,
                                selected = activePartitionId == cat.cateId,
                                onClick = { activePartitionId = cat.cateId },
                            )
                        }
                    }
                    // 已满 20 个时的提示
                    AnimatedVisibility(visible = limitHintVisible) {
                        Text(
                            "最多只能挑选 20 个自定义频道",
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                        )
                    }
                    // 频道列表
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 140.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Rows are keyed by url, which the filtered list has already made unique.
                        items(filtered, key = { it.url }) { t ->
                            val isSel = selected.any { it.url == t.url }
                            // Only a selected row can be locked. When lastOneLocked holds,
                            // unselected topics remain addable, and only the one remaining
                            // selected topic is frozen.
                            TopicPickRow(
                                topic = t,
                                isSelected = isSel,
                                onToggle = { toggleTopic(t) },
                                locked = lastOneLocked && isSel,
                            )
                        }
                    }
                }
            }
        }
        // 重置二次确认：LiquidGlassDialog，以页面 backdrop 作折射底
        if (resetDialog) {
            // The dialog refracts the recorded page through backdrop; confirming runs
            // resetDefaultTopics.
            LiquidGlassDialog(
                backdrop = backdrop,
                title = "重置首页频道",
                message = "将清空所有已添加的频道，只保留「热帖」。此操作不可恢复。",
                confirmLabel = "重置",
                cancelLabel = "取消",
                onConfirm = { resetDefaultTopics() },
                onCancel = { resetDialog = false },
            )
        }
    }
}

/** 频道行：logo + 名称 + 关注数 + 选中/添加图标。整行点按选/移。
 *  locked=不可切换 → 图标变淡、点击无效。
 *  名称单行 + Ellipsis：长名称不折行撑高 Row，保证整行高度一致。 */
@Composable
internal fun TopicPickRow(
    topic: HupuTopicInfo,
    isSelected: Boolean,
    onToggle: () -> Unit,
    locked: Boolean = false,
) {
    // The whole row is the tap target. When locked is true, clickable is disabled, so onToggle
    // never fires.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else Color.Transparent)
            .clickable(enabled = !locked) { onToggle() }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = topic.logo.normalizeCover(),
            contentDescription = null,
            modifier = Modifier.size(36.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                topic.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When hotText is empty, only the name line is shown.
            if (topic.hotText.isNotEmpty()) {
                Text(
                    "${topic.hotText} 关注",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
        }
        Icon(
            imageVector = if (isSelected) Icons.Rounded.Check else Icons.Rounded.Add,
            contentDescription = null,
            tint = when {
                // locked is checked before isSelected, so a locked, selected row shows a faded
                // check rather than the primary tint.
                locked -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                isSelected -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}

/** 已选频道栏：横向 LazyRow，长按拖动排序，单击移除（removable=false 时不可移除）。 */
@Composable
private fun SelectedBar(
    selected: List<HupuTopicInfo>,
    onReorder: (List<HupuTopicInfo>) -> Unit,
    onRemove: (HupuTopicInfo) -> Unit,
    removable: Boolean = true,
) {
    val selBarState = rememberLazyListState()
    // 正在拖动的项下标及其横向位移
    var dragIndex by remember { mutableStateOf<Int?>(null) }
    // Horizontal pixel distance that the dragged chip is drawn away from its laid-out slot; it is
    // rebased after every swap.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // 手势协程长期存活，通过 rememberUpdatedState 读取最新列表与回调
    val currentSelected by rememberUpdatedState(selected)
    // pointerInput(Unit) never restarts, so the gesture code reads the list and the callback
    // through these updated states instead of keeping the first values it captured.
    val currentOnReorder by rememberUpdatedState(onReorder)
    // Decides the background color of the remove badge below.
    val dark = isAppDarkTheme()
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .chipBarClip()
            .padding(vertical = 8.dp)
            .pointerInput(Unit) {
                // The long-press start point selects the visible item whose span covers its x
                // coordinate. If no item covers it, dragIndex stays null and onDrag ignores the
                // whole gesture.
                detectDragGesturesAfterLongPress(
                    onDragStart = { start ->
                        dragIndex = selBarState.layoutInfo.visibleItemsInfo
                            .firstOrNull { start.x.toInt() in it.offset..(it.offset + it.size) }
                            ?.index
                        dragOffset = 0f
                    },
                    onDrag = { change, amount ->
                        change.consume()
                        val from = dragIndex ?: return@detectDragGesturesAfterLongPress
                        dragOffset += amount.x
                        val visible = selBarState.layoutInfo.visibleItemsInfo
                        val current = visible.firstOrNull { it.index == from }
                            ?: return@detectDragGesturesAfterLongPress
                        val center = (current.offset + current.size / 2f + dragOffset).toInt()
                        val target = visible.firstOrNull {
                            // The target is any other visible item whose span contains the dragged
                            // chip's current center.
                            it.index != from && center in it.offset..(it.offset + it.size)
                        }
                        val list = currentSelected.toMutableList()
                        if (target != null && from in list.indices && target.index in list.indices) {
                            // Moves the item by removing it and inserting it at the target index.
                            // The indices check skips the move when the layout and the list have
                            // drifted apart.
                            list.add(target.index, list.removeAt(from))
                            // Rebases the offset so the chip stays under the finger after it jumps
                            // to its new slot. Example: with 60 px chips spaced 8 px apart, chip 0
                            // at 0 dragged by +40 px has center 0+30+40 = 70, which lies in chip
                            // 1's span (68..128). They swap, and dragOffset becomes 40 + (0 − 68)
                            // = −28, so the chip is drawn at 68 − 28 = 40, the same place as
                            // before.
                            dragOffset += current.offset - target.offset
                            // The highlight and offset are applied by index, so dragIndex must
                            // follow the item to its new position.
                            dragIndex = target.index
                            // Each swap is reported at once, so a drag across three chips produces
                            // three onReorder calls and three saves in the parent's reorderTopics.
                            currentOnReorder(list)
                        }
                    },
                    onDragEnd = { dragIndex = null; dragOffset = 0f },
                    onDragCancel = { dragIndex = null; dragOffset = 0f },
                )
            },
        state = selBarState,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are keyed by url so each chip keeps its identity while moving, while the drag
        // styling is matched by index.
        itemsIndexed(selected, key = { _, t -> t.url }) { index, t ->
            val isDragItem = dragIndex == index
            Column(
                modifier = Modifier
                    .zIndex(if (isDragItem) 1f else 0f)
                    .graphicsLayer {
                        // The dragged chip is drawn above its neighbours, shifted by dragOffset
                        // and scaled up by 6%; other chips get no transform.
                        if (isDragItem) {
                            translationX = dragOffset
                            scaleX = 1.06f
                            scaleY = 1.06f
                        }
                    }
                    .clickable(enabled = removable) { onRemove(t) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(contentAlignment = Alignment.TopEnd) {
                    AsyncImage(
                        model = t.logo.normalizeCover(),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    // The close badge is shown only when removal is allowed, matching the disabled
                    // clickable above.
                    if (removable) {
                        Box(
                            modifier = Modifier
                                .offset(x = 4.dp, y = (-4).dp)
                                .size(16.dp)
                                .clip(CircleShape)
                                .background(if (dark) Color(0xFF333333) else Color.White),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Rounded.Close,
                                contentDescription = "移除",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(12.dp),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    t.name,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
