/*
 * Renders a thread's vote card and runs voting through HupuVoteApi. VoteCard seeds its state from
 * the API's cached vote info, then a LaunchedEffect keyed on voteId and refreshKey fetches the
 * server's current state. That HupuVoteResult decides whether options are clickable, whether
 * result bars show, and which footer action appears. The user's picks are a set of option sort
 * numbers: toggle edits them, and submit sends them and adopts the reply. All state is remembered
 * per voteId, so a different vote starts from fresh state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuVote
import com.java.myapplication.data.HupuVoteApi
import com.java.myapplication.data.HupuVoteOption
import com.java.myapplication.data.HupuVoteResult
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.glass.LiquidButton
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.theme.isAppDarkTheme

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

// ============================================================
//  虎扑投票卡片
// ============================================================

@Composable
fun VoteCard(vote: HupuVote, onToast: (String) -> Unit) {
    // Used by submit to run the network call outside composition, tied to this card's lifetime.
    val scope = rememberCoroutineScope()
    val isDark = isAppDarkTheme()

    // result == null 表示后端失败 / 未拉取；canVote 以 result 为准
    var result by remember(vote.voteId) { mutableStateOf(HupuVoteApi.cachedVoteInfo(vote.voteId)) }
    // Starts true only when nothing is cached, so a card with cached info renders its counts at
    // once.
    var loading by remember(vote.voteId) { mutableStateOf(result == null) }
    // Seeded from the cached user choices, or empty when nothing is cached.
    var picked by remember(vote.voteId) { mutableStateOf(HupuVoteApi.cachedVoteInfo(vote.voteId)?.myChoices?.toSet() ?: emptySet()) }
    // While true, options stop being clickable and the button is disabled.
    var submitting by remember(vote.voteId) { mutableStateOf(false) }
    // 自增时触发重新拉取（点击重试，或提交提示已投时）
    var refreshKey by remember(vote.voteId) { mutableStateOf(0) }

    // 拉权威状态（缓存 → GetVoteInfo）
    LaunchedEffect(vote.voteId, refreshKey) {
        // On a refetch with a result already present this stays false, so the footer keeps the old
        // counts instead of switching to the loading text.
        loading = result == null
        // Suspends for the fetch; a null return means the fetch failed.
        val r = HupuVoteApi.getVoteInfo(vote.voteId)
        loading = false
        // A failed fetch never clears a result that is already shown.
        if (r != null) {
            result = r
            // Picks are overwritten from the server only once voting is closed for this user, so a
            // refetch while voting is open keeps local picks.
            if (!r.canVote) picked = r.myChoices.toSet()
        } else if (result == null) {
            // Holds the value result already has; the card stays in its failed state and the
            // footer offers retry.
            result = null // 明确不可用，UI 回落到本地选项
        }
    }

    // Single choice replaces the set; multi choice toggles within the limit. Example: limit 2 with
    // picked {1,3}: tapping 2 is ignored, and tapping 3 gives {1}.
    fun toggle(sort: Int) {
        if (!vote.isMulti) { picked = setOf(sort); return }
        picked = if (picked.contains(sort)) picked - sort
                 else if (picked.size >= (result?.limit ?: vote.limit)) picked // 超上限忽略
                 else picked + sort
    }

    // Needs a logged-in account and at least one pick; sorts are sent in ascending order.
    fun submit() {
        if (!HupuAccount.isLoggedIn()) { onToast("请先在「我的」页登录"); return }
        val sorts = picked.sorted()
        if (sorts.isEmpty()) return
        submitting = true
        scope.launch {
            // Filled by submit as an out parameter; only its first element is read.
            val box = mutableListOf<HupuVoteResult>()
            val err = HupuVoteApi.submit(vote.voteId, sorts, box)
            submitting = false
            // An error containing "已投" bumps refreshKey so the effect refetches and the card shows
            // the already-voted state.
            if (err != null) { onToast(err); if (err.contains("已投")) refreshKey++ }
            else {
                // If the box stays empty, result and picks are left as they were, but the success
                // toast still shows.
                box.firstOrNull()?.let { result = it; picked = it.myChoices.toSet() }
                onToast("投票成功")
            }
        }
    }

    // Local copy of the delegated state so the null checks below smart-cast.
    val r = result
    val limit = r?.limit ?: vote.limit
    // Result bars show only when the server says this user can no longer vote.
    val showResult = r != null && !r.canVote
    // False while loading or after a failed fetch, so options can't be picked without server
    // state.
    val canVote = r != null && r.canVote && !submitting
    // Falls back to the vote's own choices with sort = index + 1 and zero votes. Example: choices
    // [A, B] become sorts 1 and 2.
    val options = r?.options?.takeIf { it.isNotEmpty() }
        ?: vote.choices.mapIndexed { i, c -> HupuVoteOption(i + 1, c, 0) }
    val totalVotes = r?.totalVotes ?: 0
    // Never below 1, so zero total votes gives every option a ratio of 0 instead of dividing by
    // zero.
    val safeTotal = totalVotes.coerceAtLeast(1).toFloat()

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header
        Row(verticalAlignment = Alignment.Top) {
            Box(
                Modifier.size(30.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(HupuIcons.poll, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    vote.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 21.sp,
                )
                Spacer(Modifier.height(3.dp))
                val meta = buildString {
                    append(if (vote.isMulti) "多选投票" else "单选投票")
                    if (vote.isMulti) append(" · 最多可选 $limit 项")
                }
                Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }

        // Options
        options.forEach { opt ->
            val selected = picked.contains(opt.sort) || r?.myChoices?.contains(opt.sort) == true
            // Example: 3 of 12 votes gives 0.25, drawn as a quarter-width bar and shown as 25%.
            val ratio = if (safeTotal > 0f) (opt.voteCount / safeTotal).coerceIn(0f, 1f) else 0f
            val shape = RoundedCornerShape(12.dp)
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surface)
                    .border(1.dp, if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f), shape)
                    .then(if (canVote) Modifier.clickable { toggle(opt.sort) } else Modifier)
            ) {
                // The bar fills the option's full height behind the row, with its width set by the
                // ratio.
                if (showResult) {
                    Box(Modifier.matchParentSize(), contentAlignment = Alignment.CenterStart) {
                        Box(
                            Modifier.fillMaxWidth(ratio).fillMaxHeight()
                                .padding(vertical = 1.dp)
                                .clip(RoundedCornerShape(11.dp))
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.13f))
                        )
                    }
                }
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A rounded square marks multi choice and a circle marks single choice.
                    val markShape = if (vote.isMulti) RoundedCornerShape(6.dp) else CircleShape
                    Box(
                        Modifier
                            .size(18.dp)
                            .clip(markShape)
                            .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                            .border(1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), markShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (selected) Icon(Icons.Rounded.Check, null, Modifier.size(12.dp), tint = MaterialTheme.colorScheme.onPrimary)
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(
                        opt.content,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Counts appear only in result mode, next to the bar.
                    if (showResult) {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "${opt.voteCount}票 · ${(ratio * 100).roundToInt()}%",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }

        // 底部：状态 / 计数
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The branches are checked in order, so loading hides a failure and a non-empty pick
            // count hides the totals while voting is open; in the last branch r is non-null.
            val meta = when {
                loading -> "加载中…"
                r == null -> "投票数据加载失败"
                canVote && picked.isNotEmpty() -> "已选 ${picked.size} 项"
                else -> "共 ${r.userCount} 人参与 · ${r.totalVotes} 票"
            }
            Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, modifier = Modifier.weight(1f))
            // Footer action: nothing while loading, retry on failure, then ended, submit, or
            // voted.
            when {
                loading -> Unit
                r == null -> {
                    // Tapping bumps refreshKey, which restarts the fetch effect.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                            .clickable { refreshKey++ }
                            .padding(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        Text("重试", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                }
                // Checked before canVote, so an ended vote shows as ended even if the server still
                // reports canVote.
                r.ended -> {
                    Text("投票已结束", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                r.canVote -> {
                    // onClick checks this as well, so a tap while a submit is running does
                    // nothing.
                    val enabled = picked.isNotEmpty() && !submitting
                    LiquidButton(
                        onClick = { if (enabled) submit() },
                        tint = buttonFill(isDark),
                        border = buttonBorder(isDark),
                        enabled = enabled,
                        height = 36.dp,
                        horizontalPadding = 14.dp,
                        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    ) {
                        // The spinner sits beside the label while a submit is running.
                        if (submitting) {
                            CircularProgressIndicator(Modifier.size(14.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                        }
                        Text(
                            if (submitting) "提交中…" else "提交投票",
                            color = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
                else -> {
                    // Reached only with a loaded result that is neither ended nor open for voting,
                    // which is when the user has voted.
                    Text("已投票", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
