/*
 * Shows a bottom sheet with one parent comment and its paged replies. The sheet slides up on entry
 * and slides down when `closing` becomes true, and it reports `onClosed` only after that exit
 * animation ends. Loading, error and content states cross-fade. Replies pass through a keyword
 * filter and then a blacklist, and are merged with optimistic local replies for this parent.
 * Scrolling near the end of the list asks the caller for more pages through `onLoadMore`. Likes,
 * sorting, replies and user or image taps are only reported through callbacks, so the caller owns
 * all state changes and passes new data back in.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.ScoreCommentState
import com.java.myapplication.data.SortTab
import com.java.myapplication.data.mergeWithOptimistic
import com.java.myapplication.ui.components.SheetTopBar
import com.java.myapplication.ui.components.sheetTopCornerShape
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.normalizeImageUrl
import com.java.myapplication.ui.components.tapGuard

@Composable
fun SubCommentSheet(
    sheet: SubCommentSheetData,
    onOpenUser: (String) -> Unit = {},
    loading: Boolean,
    loadingMore: Boolean,
    closing: Boolean,
    onBack: () -> Unit,
    onClosed: () -> Unit,
    onLoadMore: () -> Unit,
    onSortChange: (String) -> Unit = {},
    onRetry: () -> Unit = {},
    onExpandGrand: (HupuScoreComment) -> Unit = {},
    onImageClick: (List<String>, Int) -> Unit = { _, _ -> },
    onLightComment: (HupuScoreComment) -> Unit = {},
    lightState: Map<String, Boolean> = emptyMap(),
    onReply: (HupuScoreComment, HupuScoreComment) -> Unit = { _, _ -> },
    optimisticReplies: Map<String, List<HupuScoreComment>> = emptyMap(),
    replyBoxOpen: Boolean = false,
    onDismissReplyBox: () -> Unit = {}
) {
    // Shared 0..1 slide progress: 0 means fully below the screen and 1 means fully open. Both the
    // entry and exit effects drive this one value.
    val progress = remember { Animatable(0f) }
    // Runs once per time the sheet enters composition and animates the sheet open over 280 ms.
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(280)) }
    // Keyed on `closing`, so it restarts whenever the flag flips. Only a true value starts the
    // slide-out.
    LaunchedEffect(closing) {
        if (closing) {
            progress.animateTo(0f, tween(280))
            // Called only after the 280 ms slide-out finishes, so the caller can remove the sheet
            // without cutting the animation short.
            onClosed()
        }
    }
    // Back gesture closes the reply box first, is ignored while closing, otherwise leaves the sheet
    PredictiveBackHandler(enabled = true) { events ->
        if (replyBoxOpen) {
            // Waits for the gesture to finish. If the user cancels the back swipe, collect throws
            // a cancellation exception and the dismiss below never runs.
            events.collect { }
            onDismissReplyBox()
        } else if (closing) {
            // Consumes the gesture while the sheet is already sliding out, so a second back cannot
            // reach other handlers or call `onBack` again.
            events.collect { }
        } else {
            events.collect { }
            // Runs only on a completed gesture, for the same reason as the reply-box branch.
            onBack()
        }
    }
    val listState = rememberLazyListState()
    // A null value means no page is available yet, or the last load failed. The content state
    // below is chosen from this value.
    val stateData = sheet.data
    // Keep the last non-null data for the list content
    val lastData = remember { mutableStateOf<ScoreCommentState?>(null) }
    // Written during composition, so the list still has something to draw while Crossfade fades
    // out the "ok" content after `stateData` turns null.
    if (stateData != null) lastData.value = stateData
    // Treated as false while there is no data, which also hides the footer item.
    val hasMore = stateData?.hasMore == true
    // Rebuilt when `stateData` or `loadingMore` changes, because the derived block captures
    // `hasMore` and `loadingMore` as plain values rather than state reads.
    val near = remember(stateData, loadingMore) {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // True when the last visible index is within four of the end. For example, with 20
            // items and index 16 visible, 16 >= 16 is true. Before layout, both values are 0, so a
            // list with more pages triggers right away.
            hasMore && !loadingMore && last >= listState.layoutInfo.totalItemsCount - 4
        }
    }
    // Fires only when `near.value` changes. During a load, `loadingMore` forces it false, so
    // reaching the end again after the page arrives triggers the next load.
    LaunchedEffect(near.value) {
        if (near.value && stateData != null) onLoadMore()
    }
    // A dedicated interaction source with no indication, so taps on the dimmed backdrop close the
    // sheet without a ripple.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(4f)
            .background(Color.Black.copy(alpha = 0.25f))
            .clickable(interactionSource = interaction, indication = null, onClick = onBack)
    ) {
        // Anchored to the bottom and covers 86% of the height, leaving the top of the backdrop
        // visible and tappable.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.86f)
                // Slides the sheet up from the bottom as progress goes from 0 to 1
                .graphicsLayer { translationY = (1f - progress.value) * size.height }
                .clip(sheetTopCornerShape())
                .background(MaterialTheme.colorScheme.background)
                .tapGuard(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The back button in the title bar shares `onBack` with the backdrop and the back
            // gesture.
            SheetTopBar(title = "楼中楼", onBack = onBack)
            // Data wins over loading, so a reload such as a sort change keeps the current list
            // visible instead of swapping to the full-screen spinner.
            val contentState = when {
                stateData != null -> "ok"
                loading -> "loading"
                else -> "error"
            }
            // Fades between the three states in 180 ms. During the fade, the outgoing state keeps
            // composing, which is why the content branch reads `lastData` rather than `stateData`.
            Crossfade(targetState = contentState, animationSpec = tween(180), label = "subCommentSwitch") { cs ->
                when (cs) {
                    "loading" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                    "error" -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Shown when there is no data and nothing is loading. The caller decides
                        // what `onRetry` reloads.
                        ErrorRetry(
                            onRetry = onRetry
                        )
                    }
                    else -> {
                        val stateCurrent = lastData.value
                        // Only reachable if no data has ever arrived. Here the retry button leaves
                        // the sheet instead of reloading.
                        if (stateCurrent == null) {
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                ErrorRetry(onRetry = onBack)
                            }
                        } else {
                            // A reload that keeps old data shows only this small inline spinner
                            // above the list.
                            if (loading) {
                                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Center) {
                                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                                }
                            }
                            val filterVersion = HupuPrefs.filterVersion
                            // Keywords are reloaded from preferences only when the filter version
                            // changes, not on every recomposition.
                            val filterKeywords = remember(filterVersion) { HupuPrefs.loadFilterKeywords() }
                            val subBlVer = HupuPrefs.blacklistVersion
                            // Same pattern as the keywords, keyed on the blacklist version.
                            val subBlacklist = remember(subBlVer) { HupuPrefs.loadBlacklist() }
                            // Keyword pruning runs first, then the blacklist runs on its result.
                            // The work repeats only when the comments or either list changes.
                            val list = remember(stateCurrent.comments, filterKeywords, subBlacklist) {
                                val pruned = HupuFilter.pruneScoreCommentTree(stateCurrent.comments, filterKeywords)
                                HupuBlacklist.pruneScoreComments(pruned, subBlacklist)
                            }
                            // Optimistic replies are looked up by the parent's comment id. A
                            // missing entry becomes an empty list before the merge.
                            val subOpt = optimisticReplies[sheet.parent.commentId]
                            val displayList = mergeWithOptimistic(list, subOpt ?: emptyList())
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // A fixed key keeps the parent card's item state stable while
                                // replies are added or re-sorted below it.
                                item(key = "parent") {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(16.dp))
                                            .background(MaterialTheme.colorScheme.surface)
                                            .padding(14.dp),
                                        verticalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        val parentUserId = sheet.parent.userId
                                        // Avatar and name are clickable only when the parent has a
                                        // non-blank user id, so an empty id never reaches
                                        // `onOpenUser`.
                                        val parentUserClickable = parentUserId.isNotBlank()
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            AsyncImage(
                                                model = normalizeCover(sheet.parent.userHead),
                                                contentDescription = null,
                                                modifier = Modifier.size(30.dp).clip(CircleShape).clickable(enabled = parentUserClickable) { onOpenUser(parentUserId) },
                                                contentScale = ContentScale.Crop
                                            )
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text(
                                                sheet.parent.userName,
                                                color = MaterialTheme.colorScheme.primary,
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.SemiBold,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false,
                                                modifier = Modifier
                                                    .weight(1f, fill = false)
                                                    .clickable(enabled = parentUserClickable) { onOpenUser(parentUserId) }
                                            )
                                            // Shown only for a positive score. A zero or negative
                                            // score shows no badge.
                                            if (sheet.parent.score > 0) Text("${sheet.parent.score}分", color = scoreColor(sheet.parent.score.toString()), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                        }
                                        SelectionContainer {
                                            Text(sheet.parent.content, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, lineHeight = 20.sp)
                                        }
                                        // Each image opens the viewer with the full image list and
                                        // its own index, so the viewer can page through all of
                                        // them.
                                        sheet.parent.images.forEachIndexed { index, image ->
                                            CommentAsyncImageCompact(
                                                normalizeImageUrl(image),
                                                null,
                                                ContentScale.Fit,
                                                Modifier
                                                    .widthIn(max = 320.dp)
                                                    .heightIn(max = 320.dp)
                                                    .clip(RoundedCornerShape(10.dp))
                                                    .clickable { onImageClick(sheet.parent.images, index) }
                                            )
                                        }
                                        // Only a non-blank audio url produces a voice bubble.
                                        if (sheet.parent.audioUrl.isNotBlank()) VoiceBubble(url = sheet.parent.audioUrl, durationSec = sheet.parent.audioDurationSec)
                                        // Blank parts are dropped before joining. A date with a
                                        // blank location gives just the date, and two blanks give
                                        // an empty string that hides the label.
                                        val dateText = listOf(sheet.parent.date, sheet.parent.ipLocation).filter { it.isNotBlank() }.joinToString(" · ")
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            if (dateText.isNotBlank()) Text(dateText, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                                            Spacer(modifier = Modifier.weight(1f))
                                            // A blank subject id falls back to the comment id. For
                                            // example, subject "" and comment "42" give the key
                                            // "42:42". This must match the key the caller writes
                                            // into `lightState`.
                                            val parentLightSubj = sheet.parent.subjectId.ifEmpty { sheet.parent.commentId }
                                            val parentLightKey = "$parentLightSubj:${sheet.parent.commentId}"
                                            // Local light state, when present, overrides the
                                            // server's `hasLight` flag.
                                            val parentHasLight = lightState[parentLightKey] ?: sheet.parent.hasLight
                                            Row(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(10.dp))
                                                    .clickable { onLightComment(sheet.parent) }
                                                    .padding(horizontal = 4.dp, vertical = 2.dp),
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Icon(
                                                    if (parentHasLight) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                                                    contentDescription = null,
                                                    modifier = Modifier.size(14.dp),
                                                    tint = if (parentHasLight) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                                Spacer(modifier = Modifier.width(3.dp))
                                                // Adds one to the server count while the parent is
                                                // lit. For example, a count of 5 shows as 6.
                                                Text(
                                                    text = (if (parentHasLight) sheet.parent.lightCount + 1 else sheet.parent.lightCount).toString(),
                                                    color = if (parentHasLight) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant,
                                                    fontSize = 12.sp
                                                )
                                            }
                                        }
                                    }
                                }
                                item(key = "count") {
                                    Row(modifier = Modifier.padding(top = 8.dp, bottom = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                                        // Uses the larger of the server's reply count and the rows
                                        // on screen. For example, 3 from the server with 5
                                        // displayed after optimistic replies shows 5.
                                        Text("全部回复 ${maxOf(sheet.parent.subCommentCount, displayList.size)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                        // Each tab pairs an index and a label with the string key
                                        // that `SortBar` matches against `sheet.sortKey` and hands
                                        // to `onSortChange`.
                                        val subSortTabs = listOf(
                                            SortTab(0, "最亮", "brightest"),
                                            SortTab(1, "最晚", "latest"),
                                            SortTab(2, "最早", "earliest"),
                                        )
                                        SortBar(tabs = subSortTabs, selectedKey = sheet.sortKey, tabSpacing = 56.dp, onSelect = onSortChange)
                                    }
                                }
                                // The placeholder appears below the parent card and the count row,
                                // so both stay visible when every reply was filtered out.
                                if (displayList.isEmpty()) item(key = "sub-empty") { EmptyComments() }
                                // Keys come from `commentId` and must be unique across the merged
                                // list, because LazyColumn rejects duplicate keys.
                                items(displayList, key = { it.commentId }) { comment ->
                                    subCommentItem(
                                        comment = comment,
                                        sheet = sheet,
                                        onOpenUser = onOpenUser,
                                        onExpandGrand = onExpandGrand,
                                        onImageClick = onImageClick,
                                        onLightComment = onLightComment,
                                        lightState = lightState,
                                        onReply = onReply,
                                        optimisticReplies = optimisticReplies,
                                        filterKeywords = filterKeywords,
                                        subBlacklist = subBlacklist
                                    )
                                }
                                // The footer exists whenever more pages remain. It counts toward
                                // `totalItemsCount` in the near-end check and shows a spinner only
                                // while a page is loading.
                                if (hasMore) item(key = "sub-more") {
                                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp), contentAlignment = Alignment.Center) {
                                        if (loadingMore) CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
