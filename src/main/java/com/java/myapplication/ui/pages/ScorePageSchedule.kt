/*
 * Shows a schedule of match days as one scrolling list, where each day adds a date banner item
 * followed by one card per match, and opening a match is left to a callback. ScheduleList sets its
 * starting and reset scroll position with targetItemIndex, which counts items in the same order
 * that the LazyColumn emits them, so the two must change together. MatchCard picks one of two
 * layouts: a two-team row with a score or start time, or a single title block when no team has a
 * name. TeamScore draws one side of the two-team row. Day matching relies on dayTime having the
 * same ISO text form as LocalDate.toString, so that string order follows date order.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.java.myapplication.data.HupuMatch
import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.data.HupuMatchTeam
import com.java.myapplication.ui.components.AutoFitScore
import com.java.myapplication.ui.components.normalizeCover

import java.time.LocalDate

@Composable
fun ScheduleList(
    days: List<HupuMatchDay>,
    resetKey: String,
    topInset: Dp = 0.dp,
    onOpenMatch: (HupuMatch) -> Unit,
) {
    // Today is captured once and remembered, so it does not roll over while this composable stays
    // in composition.
    val today = remember { LocalDate.now().toString() }
    // Anchor today's date banner to the top on entry and re-anchor when days or
    // resetKey change; the target is computed straight from `days` so it also
    // works on the very first composition.
    val listState = rememberLazyListState(
        targetItemIndex(days, today),
    )
    // The effect restarts whenever days or resetKey change by equality, so a new resetKey with
    // identical days still jumps back to today. scrollToItem moves without animation.
    LaunchedEffect(days, resetKey) {
        listState.scrollToItem(targetItemIndex(days, today))
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp + topInset, end = 16.dp, bottom = 140.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each day emits exactly one banner plus its matches, which is the count targetItemIndex
        // adds per day (matches.size + 1).
        days.forEach { day ->
            val isToday = day.dayTime == today
            // Keys must be unique across the whole LazyColumn, and LazyColumn throws on a repeated
            // key. The "day-" prefix keeps banner keys apart from match keys.
            item(key = "day-${day.dayTime}") {
                Text(
                    text = day.dateBlock,
                    color = if (isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            items(day.matches, key = { it.matchId }) { match ->
                MatchCard(m = match, onOpen = onOpenMatch)
            }
        }
    }
}

/** Index of the list item for today's date banner (or the last day not after today),
 *  counting one banner item plus the match items for every earlier day. */
private fun targetItemIndex(days: List<HupuMatchDay>, todayStr: String): Int {
    // todayIdx records an exact match. nearest is overwritten on every day not after today, so it
    // ends at the last such day in list order, not necessarily the latest date.
    var todayIdx = -1
    var nearest = -1
    days.forEachIndexed { i, day ->
        if (day.dayTime == todayStr) todayIdx = i
        if (day.dayTime <= todayStr) nearest = i
    }
    // The fallback order is the exact day, then the last day not after today, then 0 when every
    // day is in the future or the list is empty. For example, with days A (3 matches), B (2) and
    // C, and today between B and C, dayIdx is 1 and the loop adds 3 + 1, giving item 4, which is
    // B's banner.
    val dayIdx = if (todayIdx >= 0) todayIdx else nearest.takeIf { it >= 0 } ?: 0
    var item = 0
    for (i in 0 until dayIdx) item += days[i].matches.size + 1
    return item
}

@Composable
fun MatchCard(m: HupuMatch, onOpen: (HupuMatch) -> Unit) {
    // The card opens the match page when it has a score id or is a football match.
    val clickable = m.scoreBizNo != null || m.scoreBizType == "football_match"
    val outer = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .background(MaterialTheme.colorScheme.surface)
    // Cards that fail the check get no click handler at all, so they have no ripple or click
    // semantics.
    val tapModifier = if (clickable) Modifier.clickable { onOpen(m) } else Modifier
    // Clip comes before the background so the corners are rounded, and the click sits inside the
    // clip so its ripple follows the shape. Padding comes last so the whole card, padding
    // included, is the touch target.
    Column(
        modifier = outer.then(tapModifier).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        val home = m.home
        val away = m.away
        // This needs at least one team object and at least one non-blank name. Teams whose names
        // are all null or blank fall back to the title layout.
        val hasTeams = (home != null || away != null)
            && !(home?.name.isNullOrBlank() && away?.name.isNullOrBlank())
        if (hasTeams) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The home != null term stops a missing home team from counting as the winner when
                // winnerMemberId is also null, since null == null would be true.
                TeamScore(
                    t = m.home,
                    isWinner = m.winnerMemberId == m.home?.memberId && m.home != null,
                    alignEnd = false,
                    modifier = Modifier.weight(1f),
                )
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .widthIn(max = 132.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val hs = m.home?.baseScore
                    val aws = m.away?.baseScore
                    // A score is shown only when both sides have a non-empty baseScore. Otherwise
                    // the start time text fills the centre slot.
                    if (!hs.isNullOrEmpty() && !aws.isNullOrEmpty()) {
                        AutoFitScore(
                            text = "$hs : $aws",
                            maxFontSp = 20f,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    } else {
                        Text(m.startTimeText, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                    Spacer(Modifier.height(2.dp))
                    // This takes the text after the first space, or "" if there is none. For
                    // example, "Sat 19:30" gives "19:30 · " followed by statusDesc, while text
                    // without a space leaves statusDesc alone.
                    val timePart = m.startTimeText.substringAfter(' ', "")
                    val statusLine = if (timePart.isNotBlank()) "$timePart · ${m.statusDesc}" else m.statusDesc
                    // The status line turns primary-coloured only when status is exactly
                    // "INPROGRESS".
                    Text(
                        statusLine,
                        fontSize = 11.sp,
                        color = if (m.status == "INPROGRESS") MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The away side uses alignEnd so its name sits next to the centre column,
                // mirroring the home side.
                TeamScore(
                    t = m.away,
                    isWinner = m.winnerMemberId == m.away?.memberId && m.away != null,
                    alignEnd = true,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(2.dp))
                // The title falls back to introduction when matchName is blank, and the line below
                // falls back to statusDesc when startTimeText is blank.
                Text(
                    text = m.matchName.ifBlank { m.introduction },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = m.startTimeText.ifBlank { m.statusDesc },
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Shown under either layout when non-blank, kept to one line with an ellipsis.
        if (m.introduction.isNotBlank()) {
            Text(
                text = m.introduction,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Appended only when playerScore is non-null, and scoreCountText is passed in as
        // warmthText.
        m.playerScore?.let { PlayerScoreCard(data = it, warmthText = m.scoreCountText) }
    }
}

/** 队标 + 队名。isWinner 时队名加粗；alignEnd 时队名在前、队标在后并整体右对齐。 */
@Composable
fun TeamScore(
    t: HupuMatchTeam?,
    isWinner: Boolean,
    alignEnd: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both branches draw the same 32dp circular, cropped logo. Only the order of logo and name
        // changes.
        if (alignEnd) {
            // weight(1f, fill = false) lets a long name shrink and ellipsize so the logo stays
            // visible. Without fill, a short name keeps its natural width, so Arrangement.End can
            // push it to the right.
            Text(
                text = t?.name.orEmpty(),
                modifier = Modifier.weight(1f, fill = false),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (isWinner) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.width(8.dp))
            AsyncImage(
                model = normalizeCover(t?.logo),
                contentDescription = null,
                modifier = Modifier.size(32.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            AsyncImage(
                model = normalizeCover(t?.logo),
                contentDescription = null,
                modifier = Modifier.size(32.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(8.dp))
            // This unweighted Text is measured after the logo and spacer, so it gets the remaining
            // width and ellipsizes within it.
            Text(
                text = t?.name.orEmpty(),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (isWinner) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
