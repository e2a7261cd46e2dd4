/*
 * Keeps an observable unread-message count for a tab badge. refresh() sets it to 0 when logged
 * out; otherwise it reads data.unreadCount from a response whose code is 1, and leaves the old
 * count on any failed fetch or other code.
 */
package com.java.myapplication.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import org.json.JSONObject

/** 「我的」tab 的未读消息角标：切到该 tab 时 refresh()，读 getReddot 的未读数。 */
object HupuMsgBadge {
    var count by mutableIntStateOf(0)
        private set

    suspend fun refresh() {
        if (!HupuAccount.isLoggedIn()) { count = 0; return }
        val body = HupuApi.fetchSpaceApi("https://bbs.hupu.com/pcmapi/pc/space/v1/getReddot") ?: return
        val data = runCatching { JSONObject(body) }.getOrNull()?.takeIf { it.optInt("code") == 1 }
            ?.optJSONObject("data") ?: return
        count = data.optInt("unreadCount")
    }
}
