/*
 * TeamFilter holds pure functions over selection keys, where each key is a string "id<TAB>name".
 * decode and selectedIds turn keys back into ids. items counts team appearances across match days
 * into sorted TeamFilterItem rows, and filterDays keeps only matches that involve a selected id.
 * TeamFilterSheet only reads the items and key sets its caller passes in, and it reports every
 * change through callbacks. Its own state is the current tab and a search query that narrows
 * whichever list is shown. FilterRow and SelectDot draw each row and its animated selection dot.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.SheetGrabber
import com.java.myapplication.ui.components.rememberSheetSideInset
import com.java.myapplication.ui.components.sheetTopCornerShape
import com.java.myapplication.ui.glass.LiquidButton
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.theme.isAppDarkTheme

/** 球队过滤域逻辑：key 编码、日期过滤、球队聚合与增删。 */

object TeamFilter {

    /** key 用 TAB 隔开 id 与 name。 */
    fun encode(id: String, name: String): String = "$id\t$name"

    /**
     * Splits at the first tab, so any later tabs stay inside the name. For example, "7\tRed" →
     * ("7", "Red").
     */
    fun decode(raw: String): Pair<String, String>? {
        val tab = raw.indexOf('\t')
        // indexOf gives -1 when there is no tab, and 0 when the tab comes first. Both mean there
        // is no id, so "Red" and "\tRed" both give null.
        if (tab <= 0) return null
        val id = raw.substring(0, tab)
        val name = raw.substring(tab + 1)
        // An id made only of spaces, as in " \tRed", is rejected. An empty name is allowed: "7\t"
        // → ("7", "").
        if (id.isBlank()) return null
        return id to name
    }

    /**
     * Keys that fail to decode are dropped. Two keys with the same id but different names collapse
     * into one id.
     */
    fun selectedIds(selected: Set<String>): Set<String> =
        selected.mapNotNull { decode(it)?.first }.toSet()

    /**
     * 从 days 聚合去重"本时间段参与球队 + id"列表。
     * 用 id 去重，未在比赛中但仍处于 selected 集合里的项补在末尾（count=0），避免被悄悄丢弃。
     */
    fun items(days: List<HupuMatchDay>, selected: Set<String>): List<TeamFilterItem> {
        // Insertion order matters later: the sort below is stable, so teams tied on count and name
        // keep the order they were first seen.
        val seen = LinkedHashMap<String, Pair<String, Int>>() // id -> (name, count)
        for (day in days) {
            for (m in day.matches) {
                // listOfNotNull skips a missing home or away side, so a match with one side absent
                // still counts the other.
                for (team in listOfNotNull(m.home, m.away)) {
                    // A team with a blank id or blank name is never counted and never listed.
                    if (team.memberId.isBlank() || team.name.isBlank()) continue
                    val prev = seen[team.memberId]
                    // The count grows by one per appearance, and the name is replaced each time. A
                    // team seen in 3 matches gets count 3 and shows the name from the last match
                    // scanned.
                    seen[team.memberId] = team.name to ((prev?.second ?: 0) + 1)
                }
            }
        }
        val items = seen.map { (id, pair) -> TeamFilterItem(id, pair.first, pair.second) }
            .toMutableList()
        // 已选但当前时间段没出现的项补进来（保持可见可取消）
        for (raw in selected) {
            // Selected keys that do not decode are skipped here, so they never become visible
            // rows.
            val (id, name) = decode(raw) ?: continue
            // The check is by id only. A selected team that is present under a different name is
            // not added a second time.
            if (id !in seen.keys) {
                items += TeamFilterItem(id, name, 0)
            }
        }
        // Sorts by count descending, then by name in natural String order (case-sensitive). For
        // example, A(3), C(1), B(3), D(0) → A, B, C, D. Padded entries have count 0 and real teams
        // have at least 1, so padded entries always sort after every team that played.
        return items.sortedWith(compareByDescending<TeamFilterItem> { it.count }.thenBy { it.name })
    }

    /** 反选：将 visible 全部从 selected 中翻转（已选 → 未选，未选 → 已选）。 */
    fun invert(selected: Set<String>, visible: Set<String>): Set<String> =
        (selected - visible) + (visible - selected)

    /**
     * 按球队过滤天：
     * - 集合为空 → 不过滤，全部返回；
     * - 集合非空 → 命中即保留，某天无命中时丢弃此天。
     */
    fun filterDays(days: List<HupuMatchDay>, selected: Set<String>): List<HupuMatchDay> {
        // If no key decodes, ids is empty and the same list comes back unfiltered, just as for an
        // empty selection.
        val ids = selectedIds(selected)
        if (ids.isEmpty()) return days
        val out = ArrayList<HupuMatchDay>()
        for (day in days) {
            // A match is kept when either side's memberId is a selected id. A null side never
            // matches.
            val filtered = day.matches.filter { m ->
                val homeId = m.home?.memberId
                val awayId = m.away?.memberId
                (homeId != null && homeId in ids) || (awayId != null && awayId in ids)
            }
            // Days left with no matching matches are dropped entirely, not returned empty.
            if (filtered.isNotEmpty()) {
                // copy(matches = filtered) replaces only the match list and keeps the day's other
                // fields.
                out += day.copy(matches = filtered)
            }
        }
        // The result keeps the input order of days and of matches within each day.
        return out
    }
}

/**
 * 「赛事筛选」底部面板。
 * 顶部两个 Tab:
 * - 「项目」:按项目筛——勾选后只看所选项目;
 * - 「队伍 / 选手」:按队伍或选手筛。
 * 列表带搜索框(大小写不敏感);反选只作用于当前搜索视图,视图外的旧选择原样保留。
 *
 * [totalMatches] = 当前比赛总数(用于 Tab 下方的说明文字);[categories] 是 `(项目名, 比赛数)` 列表
 * (null = 不显示「项目」Tab);[selectedCategories] 为空 = 不限。
 */
@Composable
fun TeamFilterSheet(
    title: String,
    items: List<TeamFilterItem>,
    selected: Set<String>,
    totalMatches: Int,
    onToggle: (TeamFilterItem, String) -> Unit,
    onInvertTeams: (Set<String>) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
    categories: List<Pair<String, Int>>? = null,
    selectedCategories: Set<String> = emptySet(),
    onToggleCategory: (String) -> Unit = {},
    onInvertCategories: (Set<String>) -> Unit = {},
) {
    // Keyed on Unit, so enter() runs once when the sheet enters composition and exit() runs when
    // it leaves. This keeps the two calls paired.
    DisposableEffect(Unit) {
        SecondaryPage.enter()
        onDispose { SecondaryPage.exit() }
    }
    // While the sheet is composed, system back calls onDismiss instead of the default back action.
    BackHandler { onDismiss() }
    // 进场:从屏幕底部滑入(纯 translationY),背景遮罩同步淡入。
    val enter = remember { Animatable(0f) }
    // Runs once and moves enter from 0 to 1 over 220 ms. enter.value drives both the scrim alpha
    // (0 → 0.25) and the card's slide-up.
    LaunchedEffect(Unit) { enter.animateTo(1f, tween(220)) }

    // Two separate sources are used, each with a null indication, so taps on the scrim or the card
    // show no ripple.
    val interactionAll = remember { MutableInteractionSource() }
    val interactionCard = remember { MutableInteractionSource() }
    // Used below through maxOf: the header padding is the larger of 16/12 dp and this inset.
    val sideInset = rememberSheetSideInset(25.dp)
    // 两个 Tab:「项目」(0)/「队伍 / 选手」(1)。无项目时只剩队伍。
    var tab by remember { mutableStateOf(if (categories == null) 1 else 0) }
    // 搜索词,切换 Tab 时重置。
    var query by remember(tab) { mutableStateOf("") }
    // Recomputed when categories or query change. The query is trimmed, so " ba " matches names
    // containing "ba" or "BA", and a blank query keeps everything.
    val categoryList = remember(categories, query) {
        val q = query.trim()
        (categories ?: emptyList()).filter { q.isEmpty() || it.first.contains(q, ignoreCase = true) }
    }
    // Matches on name only; ids are not searched. A blank query returns the original list
    // unchanged.
    val filteredItems = remember(items, query) {
        val q = query.trim()
        if (q.isEmpty()) items else items.filter { it.name.contains(q, ignoreCase = true) }
    }
    // Decoded once per selected set, then reused for row states, the hint text and the clear
    // button.
    val selectedIds = remember(selected) { TeamFilter.selectedIds(selected) }
    // True only when both categories and decodable team ids are empty. If selected holds only
    // undecodable keys, it still counts as nothing selected.
    val nothingSelected = selectedCategories.isEmpty() && selectedIds.isEmpty()
    // A full-screen scrim above its siblings (zIndex 4). A tap anywhere outside the card calls
    // onDismiss.
    Box(
        Modifier.fillMaxSize()
            .zIndex(4f)
            .background(Color.Black.copy(alpha = enter.value * 0.25f))
            .clickable(interactionAll, null, onClick = { onDismiss() })
    ) {
        // translationY = (1 - enter) × card height. At enter 0.5 with a 600 px card, the card sits
        // 300 px low. The card's empty clickable absorbs taps so they never reach the scrim's
        // onDismiss.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .graphicsLayer { translationY = (1f - enter.value) * size.height }
                .clip(sheetTopCornerShape())
                .background(MaterialTheme.colorScheme.background)
                .clickable(interactionCard, null, onClick = {})  // interceptTaps
                .navigationBarsPadding(),
        ) {
            // 底部面板指示条
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                SheetGrabber()
            }
            // 顶栏:标题 + 当前 Tab 的「反选」。反选作用于当前搜索视图:
            // 仍在视图内的 id 翻转,视图外的(被搜索盖住的)旧选择原样保留,得到新完整集合交给回调。
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = maxOf(16.dp, sideInset), top = 10.dp, end = maxOf(12.dp, sideInset), bottom = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // True when the current tab's filtered list has entries. When false, invert is
                // dimmed to 0.4 alpha and taps do nothing.
                val hasAnyInTab = if (tab == 0) categoryList.isNotEmpty() else filteredItems.isNotEmpty()
                Text(
                    "反选",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .alpha(if (hasAnyInTab) 1f else 0.4f)
                        .clip(RoundedCornerShape(50))
                        .clickable {
                            if (hasAnyInTab) {
                                if (tab == 0) {
                                    // 视图内的项目翻转,视图外的原样保留。
                                    val visible = categoryList.map { it.first }.toSet()
                                    // Only names in the search view flip. For example, selected
                                    // {F, B} with visible {B, T} → {F, T}.
                                    onInvertCategories(TeamFilter.invert(selectedCategories, visible))
                                } else {
                                    // Works on ids, not raw keys, so a name change does not stop a
                                    // key from matching.
                                    val visibleIds = filteredItems.map { it.id }.toSet()
                                    // Keeps keys whose id is outside the view. An undecodable key
                                    // decodes to null, which is never in visibleIds, so it is
                                    // kept.
                                    val kept = selected.filter { v -> TeamFilter.decode(v)?.first !in visibleIds }
                                    // Visible items not yet selected are re-encoded with their
                                    // current name. Selected ids {1,2} with visible {2,3} → kept
                                    // {1} plus flipped {3} = {1,3}.
                                    val flipped = filteredItems.filter { it.id !in selectedIds }.map { TeamFilter.encode(it.id, it.name) }
                                    // The full new set is handed back; the caller decides whether
                                    // to store it.
                                    onInvertTeams((kept + flipped).toSet())
                                }
                            }
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Tab 栏:仅在有项目数据时显示。
                if (categories != null) {
                    // Switching chips changes tab, which also clears query because query is
                    // remembered with tab as its key.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Chip("项目", selected = tab == 0, onClick = { tab = 0 })
                        Chip("队伍 / 选手", selected = tab == 1, onClick = { tab = 1 })
                    }
                }

                // Tab 下方的小字说明。
                Text(
                    text = when {
                        // Four cases: categories tab with nothing picked, categories tab with some
                        // picked, teams tab with nothing picked, and teams tab with some picked.
                        tab == 0 && selectedCategories.isEmpty() ->
                            "当前显示全部 $totalMatches 场比赛 · 勾选后只看所选项目"
                        // With 3 categories, 3 picked shows the all-selected text and 2 picked
                        // shows the count. The suffix then reports either the match total or how
                        // many teams are also picked.
                        tab == 0 ->
                            (if (categories != null && categories.isNotEmpty() && selectedCategories.size >= categories.size) "已选全部项目" else "已选 ${selectedCategories.size} 个项目") +
                                if (selectedIds.isEmpty()) " · 共 $totalMatches 场比赛" else " · 另选了 ${selectedIds.size} 支队伍"
                        // Reached only on tab 1, because both tab-0 cases are handled above.
                        selectedIds.isEmpty() ->
                            "当前显示全部 $totalMatches 场比赛 · 勾选后只看所选队伍/选手"
                        else ->
                            "已选 ${selectedIds.size} 支队伍 · 共 ${filteredItems.size} 个可选"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )

                // 药丸搜索框 + 清空。
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .height(42.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f))
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(HupuIcons.searchOutlined, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
                        Spacer(Modifier.width(8.dp))
                        // Every edit writes query, which reruns both remembered filters on the
                        // next composition.
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.weight(1f),
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 14.sp,
                                lineHeight = 20.sp,
                                // No font padding; the text sits centred inside its line box.
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Center,
                                    trim = LineHeightStyle.Trim.None,
                                ),
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            decorationBox = { inner ->
                                if (query.isEmpty()) {
                                    // The placeholder is drawn only while query is empty. It is
                                    // placed before inner() so the editable text draws on top.
                                    Text(
                                        if (tab == 0) "搜索项目" else "搜索队伍 / 选手",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
                                        fontSize = 14.sp,
                                    )
                                }
                                inner()
                            },
                        )
                        // The ✕ appears only when there is text, and clears query in one tap.
                        if (query.isNotEmpty()) {
                            Text(
                                "✕",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp,
                                modifier = Modifier.clip(RoundedCornerShape(50))
                                    .clickable { query = "" }
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                }

                // Picks the current tab's list. When it is empty, a message replaces the
                // LazyColumn.
                val isEmpty = if (tab == 0) categoryList.isEmpty() else filteredItems.isEmpty()
                if (isEmpty) {
                    Box(Modifier.fillMaxWidth().padding(vertical = 28.dp), contentAlignment = Alignment.Center) {
                        Text(
                            if (tab == 0) "没有匹配的项目" else "没有匹配的队伍",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                        )
                    }
                } else {
                    // The height is capped at 340 dp, so long lists scroll inside the sheet
                    // instead of pushing the buttons away.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 340.dp),
                        contentPadding = PaddingValues(vertical = 2.dp),
                    ) {
                    if (tab == 0) {
                        // Keyed by category name. Lazy-list keys must be unique, so category names
                        // must be distinct.
                        items(categoryList, key = { it.first }) { entry ->
                            val on = entry.first in selectedCategories
                            // Passes the category's match count, which is shown only when above 0.
                            FilterRow(entry.first, entry.second, on) { onToggleCategory(entry.first) }
                        }
                    } else {
                        // Keyed by item id, so ids in filteredItems must be unique.
                        items(filteredItems, key = { it.id }) { item ->
                            val on = item.id in selectedIds
                            // 置灰项自身不可新增,但已选中的照常可点、可取消。
                            val blocked = item.frozen && !on
                            // A kind suffix in full-width parentheses is added only for players
                            // with a non-empty kindLabel.
                            val label = item.name +
                                if (item.isPlayer && item.kindLabel.isNotEmpty()) "（${item.kindLabel}）" else ""
                            // Count is passed as 0, so team rows show no match count. onToggle
                            // receives the display label, including any suffix, as its second
                            // argument.
                            FilterRow(label, 0, on) { if (!blocked) onToggle(item, label) }
                        }
                    }
                }
                }

                // Bottom actions: clear filters and close.
                val appDarkTheme = isAppDarkTheme()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Disabled, with its click also guarded, while nothingSelected is true. It is
                    // dimmed to 0.45 alpha in that state.
                    LiquidButton(
                        onClick = { if (!nothingSelected) onClear() },
                        tint = buttonFill(appDarkTheme),
                        modifier = Modifier.weight(1f).alpha(if (nothingSelected) 0.45f else 1f),
                        shape = RoundedCornerShape(20.dp),
                        border = buttonBorder(appDarkTheme),
                        enabled = !nothingSelected,
                        height = 44.dp,
                        content = {
                            Text("清除筛选", color = if (nothingSelected) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        },
                    )
                    // Selection changes were already reported through callbacks as they happened,
                    // so OK only calls onDismiss.
                    LiquidButton(
                        onClick = onDismiss,
                        tint = buttonFill(appDarkTheme),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(20.dp),
                        border = buttonBorder(appDarkTheme),
                        height = 44.dp,
                        content = {
                            Text("OK", color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        },
                    )
                }
            }
        }
    }
}

/** 整行可点的筛选行:标签 + 可选的场次数 + 末尾的选中圆点。 */
@Composable
internal fun FilterRow(text: String, count: Int, on: Boolean, onClick: () -> Unit) {
    // clip comes before clickable, so the ripple is bounded by the 12 dp rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 标签单行,过长以省略号截断。
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A count of 0 or below hides both the count text and its spacer.
        if (count > 0) {
            Text("$count 场", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            Spacer(Modifier.width(8.dp))
        }
        // The dot sits at the trailing end because the label takes all remaining width via
        // weight(1f).
        SelectDot(on)
    }
}

/**
 * 选中态 = 实心主色圆点 + 白勾;未选 = 1.5dp onSurface@0.2 描边空圆。
 * 选中缩放到 1.0,未选缩到 0.92,以弹簧过渡。
 */
@Composable
private fun SelectDot(on: Boolean) {
    // Colours are read here because MaterialTheme is composable and cannot be read inside the
    // Canvas draw lambda.
    val primary = MaterialTheme.colorScheme.primary
    val faint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
    // Springs between 1.0 and 0.92 each time on changes. The medium-bouncy damping lets it
    // overshoot briefly.
    val bounce by animateFloatAsState(
        targetValue = if (on) 1f else 0.92f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "selectDot",
    )
    // Scale is applied in graphicsLayer, so the layout stays 20 dp and only the drawing shrinks or
    // grows.
    Canvas(Modifier.size(20.dp).graphicsLayer { scaleX = bounce; scaleY = bounce }) {
        // s is the smaller side, which equals the 20 dp square in pixels.
        val s = size.minDimension
        if (on) {
            drawCircle(primary)
            // Tick points are fractions of s. At s = 60 px the path runs (16.8, 31.2) → (26.4,
            // 40.8) → (43.8, 20.4).
            val path = Path().apply {
                moveTo(s * 0.28f, s * 0.52f)
                lineTo(s * 0.44f, s * 0.68f)
                lineTo(s * 0.73f, s * 0.34f)
            }
            // 勾线宽 = 直径的 0.11,圆头圆角
            drawPath(path, Color.White, style = Stroke(width = s * 0.11f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        } else {
            // A stroke is centred on its path, so the radius is reduced by half the stroke width.
            // At 3× density, w = 4.5 px and s = 60 px give radius 27.75, and the outer edge lands
            // exactly at 30.
            val w = 1.5.dp.toPx()
            drawCircle(faint, radius = s / 2f - w / 2f, style = Stroke(w))
        }
    }
}
