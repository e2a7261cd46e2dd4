/*
 * Builds the app's root Compose screen: four tab pages stacked in one Box, a floating glass tab
 * bar that samples the page layer as its backdrop, a one-time startup update check with its
 * dialog, and a global toast host. The `selected` index drives several things at once: the page
 * slide and fade animations, the signals sent on entering a tab, and the bar's highlight. The bar
 * slides off-screen while a secondary page is open or the auto-hide state hides it. MainActivity
 * runs its init calls before setContent, so they have already run when PocketLedgerApp first reads
 * HupuPrefs.
 */
package com.java.myapplication

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuMsgBadge
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuUiSignals
import com.java.myapplication.data.HupuUpdate
import com.java.myapplication.data.HupuUpdateInfo
import com.java.myapplication.data.HupuUpdateResult
import com.java.myapplication.ui.components.HuzaiToastHost
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.autoHideScroll
import com.java.myapplication.ui.components.rememberAutoHideBarState
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.GlassBottomTabs
import com.java.myapplication.ui.glass.GlassTab
import com.java.myapplication.ui.pages.UpdateDialog
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop

/** 手势导航时底部 TabBar 距屏幕底边的最小间距。 */
val TAB_GAP_GESTURE: Dp = 20.dp
val TAB_GAP_BUTTON_EXTRA: Dp = 12.dp          // 在导航栏/挖孔基础上的额外间距
/** 判定"按钮导航"的底部 inset 下限 */
val TAB_BUTTON_NAV_MIN: Dp = 30.dp

@Composable
fun PocketLedgerApp() {
    // The colour is read here because MaterialTheme is composable-only and cannot be read inside
    // the draw lambda below.
    val background = MaterialTheme.colorScheme.background
    // Painting the background before the content gives the sampled layer an opaque base wherever a
    // page draws nothing.
    val backdrop = rememberLayerBackdrop {
        drawRect(background)
        drawContent()
    }

    // 当前 tab：首页 / 专区 / 评分 / 我的，初值为持久化的启动 tab
    val selected = remember { mutableIntStateOf(HupuPrefs.loadStartTab()) }

    // 启动静默检查更新（先判节流并记录检查时间，再请求）
    val context = LocalContext.current
    // A non-null value shows UpdateDialog; both dismiss and upgrade set it back to null.
    val pendingUpdate = remember { mutableStateOf<HupuUpdateInfo?>(null) }
    // Keyed on Unit, so it runs once each time this composable enters composition; repeat runs are
    // limited only by the shouldAutoCheckUpdate gate.
    LaunchedEffect(Unit) {
        val now = System.currentTimeMillis()
        if (!HupuPrefs.shouldAutoCheckUpdate(now)) return@LaunchedEffect
        // The time is recorded before the request, so it is stored even when check returns a
        // non-Available result or throws.
        HupuPrefs.markUpdateChecked(now)
        when (val r = HupuUpdate.check(BuildConfig.VERSION_CODE)) {
            is HupuUpdateResult.Available -> {
                // 自动检查时，用户曾忽略过该版本 → 不再弹（除非 forceUpdate 强升）
                if (r.info.forceUpdate || r.info.versionCode > HupuPrefs.ignoredUpdateVersion()) {
                    // Example: if ignoredUpdateVersion() returns 105, an offer of 105 is dropped
                    // and 106 is shown; a 105 marked forceUpdate is still shown.
                    pendingUpdate.value = r.info
                }
            }
            else -> {}  // 其他结果静默
        }
    }

    // 切到评分 tab 时通知进入，切到我的 tab 时刷新消息角标
    LaunchedEffect(selected.intValue) {
        // Indices follow the tabs list order: 2 is ScoreScreen and 3 is SettingsScreen. The effect
        // also fires on first composition when the saved start tab is 2 or 3.
        if (selected.intValue == 2) HupuUiSignals.enterScore()
        if (selected.intValue == 3) HupuMsgBadge.refresh()
    }

    // 判定底部预留空间：
    //   - 按钮导航（底部 inset ≥ 30dp）→ 在 inset 上再留 +12dp 间距
    //   - 其他情况 → 至少留 20dp
    val density = LocalDensity.current
    // The IME height is used only in the bar's hide translation, so a hidden bar is pushed past an
    // open keyboard too.
    val imeBottom   = WindowInsets.ime.getBottom(density)
    val navBot      = WindowInsets.navigationBars.getBottom(density)
    val cutoutBot   = WindowInsets.displayCutout.getBottom(density)
    // Whichever of the navigation bar and display cutout reaches higher decides the bottom inset.
    val bottomInset = maxOf(navBot, cutoutBot)
    val hasButtonNav = bottomInset >= with(density) { TAB_BUTTON_NAV_MIN.roundToPx() }
    // Example at 3 px per dp: a 48dp (144px) nav inset meets the 90px threshold, so gap = 144 + 36
    // = 180px. A 16dp (48px) gesture inset does not, so gap = max(60, 48) = 60px.
    val tabBottomGap = if (hasButtonNav) {
        // 按钮导航：贴按钮上方 +12dp，让卡片不贴按钮
        bottomInset + with(density) { TAB_GAP_BUTTON_EXTRA.roundToPx() }
    } else {
        // 手势导航：取 20dp 与 inset 中较大者
        maxOf(with(density) { TAB_GAP_GESTURE.roundToPx() }, bottomInset)
    }

    // 底栏自动隐藏状态
    val barState = rememberAutoHideBarState()
    // 有二级页面时把自动隐藏状态重置为显示
    LaunchedEffect(SecondaryPage.count) {
        // While a secondary page is open the bar is hidden through barVisible anyway. Resetting
        // here makes it reappear when the page closes instead of staying auto-hidden.
        if (SecondaryPage.count > 0) barState.show()
    }

    // barState is passed to this modifier and also read by barVisible below.
    Box(modifier = Modifier.fillMaxSize().autoHideScroll(barState)) {
        // 页面区域挂 backdrop 源，供底栏玻璃效果采样
        Surface(
            modifier = Modifier.fillMaxSize().layerBackdrop(backdrop),
            color = MaterialTheme.colorScheme.background,
        ) {
            // 用 alpha + translationX 做页面切换：不走 AnimatedContent。
            val tabs = listOf<@Composable () -> Unit>(
                { HomeScreen() },
                { ZoneScreen() },
                { ScoreScreen() },
                { SettingsScreen() },
            )
            // All four pages stay composed at the same time. Unselected ones are only faded to 0
            // and shifted aside, so their composition state survives tab switches.
            tabs.forEachIndexed { index, content ->
                val targetX = when {
                    index == selected.intValue -> 0f
                    // Fraction of the page width. On a 1080px-wide layer, pages to the right rest
                    // about 180px right and pages to the left about 180px left.
                    index > selected.intValue  -> 0.167f   // 新 tab 从右侧滑入
                    else                       -> -0.167f  // 旧 tab 向左滑出
                }
                val targetAlpha = if (index == selected.intValue) 1f else 0f
                val animX = animateFloatAsState(
                    targetValue = targetX,
                    animationSpec = tween(durationMillis = 280),
                    label = "pageX$index"
                )
                val animAlpha = animateFloatAsState(
                    targetValue = targetAlpha,
                    animationSpec = tween(durationMillis = 280),
                    label = "pageA$index"
                )
                // 仅在 alpha/translation 非 0/1 时挂 graphicsLayer
                val offsetMod = if (animX.value != 0f || animAlpha.value != 1f) {
                    // The layer is dropped only when a page settles at x 0 and alpha 1, which is
                    // the selected page. Unselected pages rest at ±0.167 and alpha 0, so they keep
                    // it.
                    Modifier.graphicsLayer {
                        translationX = animX.value * size.width
                        alpha = animAlpha.value
                    }
                } else Modifier
                // zIndex draws the selected page above the invisible ones that share the same
                // bounds.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(if (index == selected.intValue) 1f else 0f)
                        .then(offsetMod)
                        .tapGuard()
                ) {
                    // Every page is composed, so this flag is how content tells whether it is the
                    // visible tab.
                    androidx.compose.runtime.CompositionLocalProvider(
                        com.java.myapplication.ui.glass.LocalTabActive provides (index == selected.intValue)
                    ) {
                        content()
                    }
                }
            }
        }

        // TabBar 外层 Box：底部对齐 + inset padding + 收起时的 translationY 下推。
        // 内层限宽：横向 20dp padding，最大宽 480dp。
        // 有二级页面或被自动隐藏时下推到屏幕外。
        val barVisible = SecondaryPage.count <= 0 && !barState.hidden
        // A damping ratio of 0.5 is under-damped, so the bar overshoots and bounces when it shows
        // or hides.
        val animatingY by animateFloatAsState(
            targetValue = if (barVisible) 0f else 1f,      // 1f = 完全下推
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
            label = "tabBarSpring",
        )
        // Only top and horizontal safe-content insets apply here because the bottom is covered by
        // tabBottomGap. At progress 1 with a 200px bar, 60px gap, no IME and 3 px per dp,
        // translationY = 200 + 60 + 0 + 90 = 350px, which puts the bar below the screen edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(
                    WindowInsets.safeContent.only(
                        WindowInsetsSides.Top + WindowInsetsSides.Horizontal
                    )
                )
                .padding(bottom = with(density) { tabBottomGap.toDp() })
                .graphicsLayer { translationY = (size.height + tabBottomGap + imeBottom + 30.dp.toPx()) * animatingY }
        ) {
            // count = 4 matches both the pages list and the four GlassTab children built below. A
            // double tap on index 1 or 3 has no handler.
            GlassBottomTabs(
                selected = { selected.intValue },
                onSelected = { selected.intValue = it },
                onTabDoubleTap = { idx ->
                    when (idx) {
                        0 -> HupuUiSignals.tapHome()
                        2 -> HupuUiSignals.tapScore()
                    }
                },
                backdrop = backdrop,
                count = 4,
                modifier = Modifier.padding(horizontal = 20.dp).widthIn(max = 480.dp),
                hideProgress = animatingY,   // 底栏收起进度（0 = 完全显示，1 = 完全收起）
            ) {
                // Each Triple is (label, icon, contentDescription); label and description are the
                // same text here.
                listOf(
                    Triple("首页", Icons.Rounded.Home, "首页"),
                    Triple("专区", Icons.AutoMirrored.Rounded.List, "专区"),
                    Triple("评分", Icons.Rounded.Star, "评分"),
                    Triple("我的", Icons.Rounded.Person, "我的"),
                ).forEachIndexed { index, (label, icon, desc) ->
                    GlassTab(
                        onClick = { selected.intValue = index },
                    ) {
                        // The icon shifts 2dp down and the label 2dp up, around a 2dp spacer,
                        // which pulls the pair closer together.
                        Icon(
                            icon,
                            contentDescription = desc,
                            modifier = Modifier.size(22.dp).offset(y = 2.dp),
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            label,
                            modifier = Modifier.offset(y = (-2).dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }

        // 启动检查发现新版本时弹出更新对话框
        pendingUpdate.value?.let { info ->
            UpdateDialog(
                backdrop = backdrop,
                update = info,
                onDismiss = {
                    HupuPrefs.ignoreUpdateVersion(info.versionCode)   // 忽略此版本
                    pendingUpdate.value = null
                },
                onUpgrade = {
                    try {
                        // apkUrl is preferred, and releaseUrl is used when it is empty. Any
                        // exception, for example no app to handle the URI, is swallowed, and the
                        // dialog closes either way. Unlike dismiss, upgrading does not mark the
                        // version as ignored.
                        val uri = Uri.parse(if (info.apkUrl.isNotEmpty()) info.apkUrl else info.releaseUrl)
                        context.startActivity(
                            android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
                                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (_: Throwable) {}
                    pendingUpdate.value = null
                },
            )
        }

        // 全局 Toast 浮层
        HuzaiToastHost()
    }
}

/** 启动 Activity：初始化本地存储、崩溃日志与懂球帝磁盘缓存，边到边显示 [PocketLedgerApp]。 */
class MainActivity : androidx.activity.ComponentActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // These init calls run before setContent, so they are complete before PocketLedgerApp
        // reads HupuPrefs.
        HupuPrefs.init(this)
        com.java.myapplication.data.HupuAccount.init(this)
        com.java.myapplication.data.HupuCrashLog.init(this)
        // The disk cache lives in a "dq" subdirectory of the app cache directory.
        com.java.myapplication.data.DqDiskCache.init(java.io.File(cacheDir, "dq"))
        enableEdgeToEdge()
        setContent {
            com.java.myapplication.ui.theme.HuzaiTheme { PocketLedgerApp() }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop bracket the activity's visible period, so the crash log gets a
        // foreground/background pair for each visibility change.
        com.java.myapplication.data.HupuCrashLog.onAppForeground()
    }

    override fun onStop() {
        super.onStop()
        com.java.myapplication.data.HupuCrashLog.onAppBackground()
    }
}
