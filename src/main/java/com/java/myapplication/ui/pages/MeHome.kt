/*
 * Renders the "me" tab: a profile or login card, groups of entry rows, and a manual update check.
 * Login status and the cached profile are re-read each time session changes, and when logged in an
 * effect fetches a fresh profile, stores it in HupuAccount and local state, then refreshes the
 * unread badge. open gates the pages that need login behind a toast. The update row launches
 * checkForUpdate in the composition's scope, and a non-null updateInfo shows an UpdateDialog that
 * either records the version as ignored or starts a view intent.
 */
package com.java.myapplication.ui.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.BuildConfig
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuMsgBadge
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuUpdateInfo
import com.java.myapplication.data.fetchProfile
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.PageHeader
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** 「我的」tab 可进入的页面。 */
enum class MePage { LOGIN, HISTORY, MY_SPACE, NOTICES, MESSAGES, FILTER, DISPLAY, SORT, ABOUT }

/**
 * Pages in this set show a toast instead of opening while logged out; every other page opens
 * regardless of login.
 */
private val NEEDS_LOGIN = setOf(MePage.MY_SPACE, MePage.NOTICES, MePage.MESSAGES)

/**
 * 「我的」tab 首页：已登录时是资料卡（fetchProfile，带未读通知角标与退出登录），否则是登录入口；
 * 下面是各页入口与手动检查更新。[session] 在登录 / 退出后加一，重读会话与资料。
 */
@Composable
fun MeHome(session: Int, onOpen: (MePage) -> Unit, onSignedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on session, so login status is read once per session value; a change made elsewhere
    // appears only after session changes.
    val loggedIn = remember(session) { HupuAccount.isLoggedIn() }
    // takeIf shows the cached profile immediately only when logged in, and null otherwise.
    var profile by remember(session) { mutableStateOf(HupuAccount.profile.takeIf { loggedIn }) }
    LaunchedEffect(session) {
        if (!loggedIn) return@LaunchedEffect
        // A null fetch keeps the cached profile; a result updates both the shared account and the
        // local state.
        fetchProfile()?.let { HupuAccount.profile = it; profile = it }
        HupuMsgBadge.refresh()
    }
    val updateInfo = remember { mutableStateOf<HupuUpdateInfo?>(null) }
    val updateChecking = remember { mutableStateOf(false) }
    val bg = MaterialTheme.colorScheme.background
    // The backdrop paints the background color before the content, and it is recorded from the
    // column below and handed to UpdateDialog.
    val backdrop = rememberLayerBackdrop { drawRect(bg); drawContent() }
    val open = { page: MePage ->
        if (page in NEEDS_LOGIN && !loggedIn) HuzaiToast.show("请先登录") else onOpen(page)
    }

    Column(Modifier.fillMaxSize().layerBackdrop(backdrop).verticalScroll(rememberScrollState()).padding(bottom = 120.dp)) {
        PageHeader("我的")
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable { open(if (loggedIn) MePage.MY_SPACE else MePage.LOGIN) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val p = profile
            AsyncImage(p?.avatar, null, Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    when { !loggedIn -> "登录虎扑账号"; p == null -> "已登录"; else -> p.name },
                    fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface,
                )
                Text(if (loggedIn) "查看我的主页" else "登录后可回复、点亮、关注与查看消息", fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (loggedIn) Text(
                "退出登录",
                Modifier.clip(RoundedCornerShape(50)).clickable { signOut(); scope.launch { HupuMsgBadge.refresh() }; onSignedOut() }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.error, fontSize = 13.sp,
            )
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface),
        ) {
            SettingsRow("浏览记录") { open(MePage.HISTORY) }; Hairline()
            SettingsRow("我的主页") { open(MePage.MY_SPACE) }; Hairline()
            // The badge is forced to 0 while logged out, whatever count the shared badge still
            // holds.
            SettingsRow("消息通知", badge = if (loggedIn) HupuMsgBadge.count else 0) { open(MePage.NOTICES) }; Hairline()
            SettingsRow("私信") { open(MePage.MESSAGES) }
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface),
        ) {
            SettingsRow("过滤与屏蔽") { open(MePage.FILTER) }; Hairline()
            val fontVersion = HupuPrefs.fontScaleVersion
            // The scale is shown as a rounded percentage, so 1.15 becomes 115, and it is re-read
            // only when fontScaleVersion changes.
            val font = remember(fontVersion) { (HupuPrefs.loadFontScale() * 100).roundToInt() }
            SettingsRow("显示设置", "字号 $font%") { open(MePage.DISPLAY) }; Hairline()
            SettingsRow("默认排序") { open(MePage.SORT) }; Hairline()
            SettingsRow("关于") { open(MePage.ABOUT) }; Hairline()
            SettingsRow("检查更新", if (updateChecking.value) "检查中…" else "v${BuildConfig.VERSION_NAME}") {
                // The flag guards against launching a second check while one is still running.
                if (!updateChecking.value) {
                    updateChecking.value = true
                    scope.launch { checkForUpdate(updateInfo, updateChecking) }
                }
            }
        }
    }
    // Drawn after the column, so the dialog appears above the page content.
    updateInfo.value?.let { info ->
        UpdateDialog(
            backdrop = backdrop,
            update = info,
            onDismiss = {
                HupuPrefs.ignoreUpdateVersion(info.versionCode)
                updateInfo.value = null
            },
            onUpgrade = {
                runCatching {
                    // The APK link is preferred, with the release page used when it is empty;
                    // runCatching keeps a parse or launch failure from crashing, and the dialog
                    // closes either way.
                    val uri = Uri.parse(info.apkUrl.ifEmpty { info.releaseUrl })
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                updateInfo.value = null
            },
        )
    }
}
