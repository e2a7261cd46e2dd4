package com.java.myapplication

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.ui.pages.AboutPage
import com.java.myapplication.ui.pages.DefaultSortPage
import com.java.myapplication.ui.pages.DisplaySettingsPage
import com.java.myapplication.ui.pages.FilterBlockSettingsPage
import com.java.myapplication.ui.pages.HistoryPage
import com.java.myapplication.ui.pages.LoginPage
import com.java.myapplication.ui.pages.MeHome
import com.java.myapplication.ui.pages.MePage
import com.java.myapplication.ui.pages.NoticePage
import com.java.myapplication.ui.pages.PmListPage
import com.java.myapplication.ui.pages.UserPageStack
import com.java.myapplication.ui.pages.openThread

/**
 * 「我的」tab：首页（资料卡 / 登录入口与各页入口），其上依次叠打开的页面、用户页栈、私信聊天与帖子。
 * 用户页、通知里点开的帖子经 openThread 记在这里，由 PmThreadViewer 显示。
 */
@Composable
fun SettingsScreen() {
    var session by remember { mutableIntStateOf(0) }
    var page by remember { mutableStateOf<MePage?>(null) }
    val userPageStack = remember { mutableStateListOf<String>() }
    val chat = remember { mutableStateOf<Pair<Long, String>?>(null) }
    val threadDetails = remember { mutableStateMapOf<String, HupuThreadDetail>() }
    val threadClosing = remember { mutableStateOf(false) }
    val threadEntered = remember { mutableStateOf(false) }
    val openedThread = remember { mutableStateOf<HupuThread?>(null) }
    val threadLoading = remember { mutableStateOf(false) }
    val close = { page = null }

    Box(Modifier.fillMaxSize()) {
        MeHome(session, onOpen = { p ->
            if (p == MePage.MY_SPACE) userPageStack.add(HupuAccount.myPuid()) else page = p
        }, onSignedOut = { session++ })
        when (page) {
            MePage.LOGIN -> LoginPage(close) { session++; page = null }
            MePage.HISTORY -> HistoryPage(close)
            MePage.NOTICES -> NoticePage(close) { t ->
                openThread(threadDetails, threadClosing, threadEntered, openedThread, threadLoading, t)
            }
            MePage.MESSAGES -> PmListPage(close) { c -> chat.value = c.puid to c.name }
            MePage.FILTER -> FilterBlockSettingsPage(close) { e -> if (e.puid.isNotEmpty()) userPageStack.add(e.puid) }
            MePage.DISPLAY -> DisplaySettingsPage(close)
            MePage.SORT -> DefaultSortPage(close)
            MePage.ABOUT -> AboutPage(close)
            MePage.MY_SPACE, null -> {}
        }
        UserPageStack(userPageStack, threadDetails, threadClosing, threadEntered, openedThread, threadLoading, chat, 3f, 9f)
    }
}
