/*
 * Shows a user's space page. When logged in, it loads the profile, walks the signed-in user's
 * follow list page by page to set the followed flag, and restarts paging whenever the profile id,
 * tab or follow/fans choice changes. Paging runs through `ListPageCollector`, which receives a
 * boolean flow that is true while the list is near its end and appends into shared state. Rows
 * render from one snapshot of that list. `UserPageStack` layers one such page per stacked user id,
 * with the chat page and thread viewer drawn after them.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuBlacklistEntry
import com.java.myapplication.data.HupuFollowUser
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuProfileReply
import com.java.myapplication.data.HupuProfileThread
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuUserProfile
import com.java.myapplication.data.fetchProfile
import com.java.myapplication.data.followUser
import com.java.myapplication.data.unfollowUser
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.LiquidIconButton
import com.java.myapplication.ui.components.formatCount
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Order matters: index 4 is the follow tab, which alone shows the follows/fans choice.
 */
private val SPACE_TABS = listOf("发帖", "回复", "推荐", "收藏", "关注")

/**
 * 用户空间页：资料卡（关注 / 私信 / 拉黑），发帖、回复、推荐、收藏、关注（关注 / 粉丝）五个列表，滑到底翻页（ListPageCollector）。
 * 点帖子经 [openThread] 打开（帖子详情由宿主按 openedThread 显示），点关注的人再压一层用户页。
 */
@Composable
fun UserProfilePage(
    puid: String,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadClosing: MutableState<Boolean>,
    upThreadEntered: MutableState<Boolean>,
    openedThread: MutableState<HupuThread?>,
    threadLoading: MutableState<Boolean>,
    userPageStack: SnapshotStateList<String>,
    onMessage: (HupuUserProfile) -> Unit,
    onClose: () -> Unit,
    zIndex: Float = 3f,
) {
    val repo = remember { HupuRepository() }
    val scope = rememberCoroutineScope()
    val loggedIn = HupuAccount.isLoggedIn()
    // Profile and followed reset when `puid` changes; tab and paging state do not.
    var profile by remember(puid) { mutableStateOf<HupuUserProfile?>(null) }
    var followed by remember(puid) { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    val tab = remember { mutableIntStateOf(0) }
    val followType = remember { mutableStateOf(0) }
    val items = remember { mutableStateListOf<ListItem>() }
    val listLoading = remember { mutableStateOf(false) }
    val listEndReached = remember { mutableStateOf(false) }
    val listPage = remember { mutableStateOf(0) }
    val replyCursor = remember { mutableStateOf(0L) }
    val listState = rememberLazyListState()

    // Leaving the page resets the caller's thread-entered flag.
    DisposableEffect(Unit) { onDispose { UpThreadEnteredDisposer(upThreadEntered).dispose() } }
    // The profile is fetched only when logged in; otherwise it stays null and the login prompt
    // shows.
    LaunchedEffect(puid, loggedIn) { if (loggedIn) profile = repo.userProfile(puid) }
    // 已关注的人：在自己的关注列表（「关注」tab 的同一接口）里逐页找，找到即显示「已关注」。
    LaunchedEffect(puid, loggedIn) {
        // The signed-in user's own euid comes from the cached account profile or a fresh fetch. An
        // empty euid skips the scan.
        val myEuid = (if (loggedIn) HupuAccount.profile ?: fetchProfile() else null)?.euid.orEmpty()
        var page = 1
        while (myEuid.isNotEmpty()) {
            // Pages are requested from 1 until a page comes back empty or contains the user, so a
            // match on page 3 costs three requests. The flag is only ever set to true here.
            val follows = repo.spaceFollows(myEuid, 0, page++).ifEmpty { break }
            if (follows.any { it.puid == puid }) { followed = true; break }
        }
    }
    // 换列表（tab 或关注 / 粉丝）时从第一页重来；滑近底部时发 true 给收集器。
    val euid = profile?.euid.orEmpty()
    // A change of key cancels the previous collection before the reset below runs.
    LaunchedEffect(euid, tab.intValue, followType.value) {
        if (euid.isEmpty()) return@LaunchedEffect
        // All paging state is cleared, so the collector starts at page zero with an empty list.
        items.clear(); listPage.value = 0; replyCursor.value = 0L; listEndReached.value = false; listLoading.value = false
        val collector = ListPageCollector(repo, euid, items, listLoading, listEndReached, tab, listPage, replyCursor, followType)
        // True when the last visible index is within three of the total row count, which includes
        // header, tabs and footer rows. With nothing laid out both are 0, so the first value is
        // true. `distinctUntilChanged` passes only changes.
        snapshotFlow {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 3
        }.distinctUntilChanged().collect(collector)
    }

    SlidePage(
        title = profile?.name?.ifEmpty { null } ?: "用户主页",
        onClose = onClose,
        zIndex = zIndex,
        actions = {
            if (profile != null) {
                LiquidIconButton(Icons.Rounded.MoreVert, "更多", { menuOpen = true })
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = { Text("拉黑该用户") }, onClick = {
                        menuOpen = false
                        profile?.let { HupuPrefs.addBlacklistEntry(HupuBlacklistEntry(it.euid, it.name, it.avatar, it.puid)) }
                        HuzaiToast.show("已拉黑，可在「过滤与屏蔽」里移出")
                    })
                }
            }
        },
    ) { topInset ->
        // 行数、key 与行内容取同一份快照：列表在组合之后、测量之前变动时三者仍一致。
        val snapshot = items.toList()
        // The row-content lambda is rebuilt only when the snapshot list changes.
        val content = remember(snapshot) {
            IndexedItemContent(snapshot, threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading, userPageStack)
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 120.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val p = profile
            when {
                // Logged out shows only the login prompt; while the profile loads, three skeleton
                // rows show.
                !loggedIn -> item(content = loginRequiredItem)
                p == null -> items(3) { skeletonItem(it) }
                else -> {
                    item {
                        // Follow and unfollow change the flag only after success, and an error
                        // string is shown instead.
                        ProfileHeader(p, followed, p.puid == HupuAccount.myPuid(), onFollow = {
                            scope.launch {
                                val err = if (followed) HupuAccount.unfollowUser(p.puid) else followUser(p.puid)
                                if (err == null) {
                                    followed = !followed
                                    HuzaiToast.show(if (followed) "已关注" else "已取消关注")
                                } else HuzaiToast.show(err)
                            }
                        }, onMessage = { onMessage(p) })
                    }
                    item { SpaceTabs(tab.intValue, followType.value, { tab.intValue = it }, { followType.value = it }) }
                    // Keys combine the index with the item hash, so equal items at different
                    // positions still get distinct keys.
                    items(snapshot.size, key = IndexedKeyLookup({ i, it -> "$i-${it.hashCode()}" }, snapshot),
                        contentType = IndexedNoContentType(snapshot)) { content(this, it) }
                    // A loading row shows at the end while a page is in flight, followed by a
                    // bottom spacer row.
                    if (listLoading.value) item(content = loadingMoreItem)
                    item(content = listEndSpacerItem)
                }
            }
        }
    }
}

@Composable
private fun ProfileHeader(p: HupuUserProfile, followed: Boolean, isMe: Boolean, onFollow: () -> Unit, onMessage: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(p.avatar, null, Modifier.size(56.dp).clip(CircleShape))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(p.name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                Text("关注 ${formatCount(p.followCount)}   粉丝 ${formatCount(p.fansCount)}", fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The follow and message buttons are hidden on the user's own page.
        if (!isMe) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (followed) "已关注" else "+ 关注",
                    Modifier.clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                        .clickable(onClick = onFollow).padding(horizontal = 18.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                )
                Row(
                    Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onMessage).padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically, content = messageButtonContent,
                )
            }
        }
    }
}

@Composable
private fun SpaceTabs(tab: Int, followType: Int, onTab: (Int) -> Unit, onFollowType: (Int) -> Unit) {
    @Composable
    fun TabText(label: String, selected: Boolean, onClick: () -> Unit) = Text(
        label,
        Modifier.clip(RoundedCornerShape(50))
            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SPACE_TABS.forEachIndexed { i, label -> TabText(label, i == tab) { onTab(i) } }
        }
        // Only the follow tab shows the second row: 0 selects follows and 1 selects fans.
        if (tab == 4) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("关注", "粉丝").forEachIndexed { i, label -> TabText("他的$label", i == followType) { onFollowType(i) } }
        }
    }
}

@Composable
private fun ProfileRowBox(onClick: () -> Unit, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) { content() }
}

/** 用户页的一条帖子：标题，专区与推荐 / 回复数。 */
@Composable
internal fun ProfileThreadRow(t: HupuProfileThread, onClick: () -> Unit) = ProfileRowBox(onClick) {
    Text(t.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium,
        maxLines = 2, overflow = TextOverflow.Ellipsis)
    // A blank forum name is dropped from the list, so the line then starts with the recommend
    // count.
    Text(listOf(t.forumName, "推荐 ${formatCount(t.recommendNum)}", "回复 ${formatCount(t.replies)}").filter { it.isNotBlank() }
        .joinToString("  ·  "), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
}

/** 用户页的一条回复：所在帖子的标题。 */
@Composable
internal fun ProfileReplyRow(r: HupuProfileReply, onClick: () -> Unit) = ProfileRowBox(onClick) {
    Text("回复了帖子", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    Text(r.threadTitle, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/** 关注 / 粉丝列表的一个人：点开其用户页。 */
@Composable
internal fun ProfileFollowRow(f: HupuFollowUser, onClick: (String) -> Unit) = ProfileRowBox({ onClick(f.puid) }) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(f.avatar, null, Modifier.size(36.dp).clip(CircleShape))
        Spacer(Modifier.width(10.dp))
        Text(f.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
    }
}

/**
 * 用户页栈：栈里每个 puid 一层 [UserProfilePage]（从 [zIndex] 起依次叠放）；用户页里打开的帖子
 * （[PmThreadViewer]，位于 [viewerZIndex]）与私信叠在其上。帖子状态由宿主持有，宿主的其他入口（通知）也用它。
 */
@Composable
internal fun UserPageStack(
    userPageStack: SnapshotStateList<String>,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadClosing: MutableState<Boolean>,
    threadEntered: MutableState<Boolean>,
    openedThread: MutableState<HupuThread?>,
    threadLoading: MutableState<Boolean>,
    chat: MutableState<Pair<Long, String>?>,
    zIndex: Float,
    viewerZIndex: Float,
) {
    // Each layer is keyed by both depth and puid, so the same user twice in the stack gets
    // separate state. Each deeper layer adds 0.01 to the z-index.
    userPageStack.forEachIndexed { i, puid ->
        androidx.compose.runtime.key(i, puid) {
            UserProfilePage(
                puid, threadDetails, threadClosing, threadEntered, openedThread, threadLoading, userPageStack,
                onMessage = { p -> chat.value = p.puid.toLong() to p.name },
                onClose = { userPageStack.removeAt(userPageStack.lastIndex) },
                zIndex = zIndex + i * 0.01f,
            )
        }
    }
    // A chat is open while the pair is set; closing it sets the pair back to null.
    chat.value?.let { (puid, name) -> PmChatPage(puid, name) { chat.value = null } }
    openedThread.value?.let { t ->
        PmThreadViewer(t.tid, viewerZIndex) {
            openedThread.value = null
            UpThreadEnteredDisposer(threadEntered).dispose()
        }
    }
}
