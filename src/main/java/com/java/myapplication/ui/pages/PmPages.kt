package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuApi
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.huzaiFieldColors
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val PM_API = "https://bbs.hupu.com/pcmapi/pc/message/v1"

private fun pmList(body: String?): List<JSONObject>? {
    val data = runCatching { JSONObject(body ?: return null) }.getOrNull()?.takeIf { it.optInt("code") == 1 }?.optJSONObject("data") ?: return null
    val arr: JSONArray = data.optJSONArray("list") ?: return emptyList()
    return List(arr.length()) { arr.getJSONObject(it) }
}

/** 私信会话列表（最近的在前）；失败为 null。 */
internal suspend fun fetchPmConversations(): List<PmConversation>? = pmList(HupuApi.fetchSpaceApi("$PM_API/pmList"))?.map { o ->
    PmConversation(
        o.optLong("puid"), o.optLong("sid"), o.optString("username"), o.optString("header").ifEmpty { null },
        o.optString("lastContent"), o.optLong("lastTime"), o.optInt("unread"), o.optBoolean("isSystem"),
    )
}

/** 与 [puid] 的私信，按时间从早到晚；失败为 null。 */
internal suspend fun fetchPmMessages(puid: Long): List<PmMessage>? {
    val me = HupuAccount.myPuid()
    return pmList(HupuApi.fetchSpaceApi("$PM_API/pmDetail?puid=$puid"))?.map { o ->
        PmMessage(o.optLong("pmid"), o.optString("fromPuid") == me, o.optString("content"), o.optLong("time"),
            o.optString("username"), o.optString("header").ifEmpty { null })
    }?.sortedWith(PmMessageTimeComparator())
}

/** 发私信；成功返回 null，否则错误信息。 */
internal suspend fun sendPm(puid: Long, content: String): String? =
    HupuAccount.errOf(HupuAccount.postJson("$PM_API/pmSend", JSONObject().put("puid", puid.toString()).put("content", content)))

private fun pmTime(ms: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ms))

/** 私信列表页：点一个会话进入聊天。 */
@Composable
fun PmListPage(onClose: () -> Unit, onOpenChat: (PmConversation) -> Unit) {
    var list by remember { mutableStateOf<List<PmConversation>?>(null) }
    LaunchedEffect(Unit) { list = fetchPmConversations() ?: emptyList() }
    SlidePage("私信", onClose, reset = ::snapMessageProgressToFull) { topInset ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 120.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val l = list
            when {
                l == null -> item(content = loadingMoreItem)
                l.isEmpty() -> item {
                    Text("还没有私信，在用户主页点「私信」即可开始", Modifier.padding(vertical = 48.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
                else -> items(l, key = { it.sid }) { c ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface)
                            .clickable { onOpenChat(c) }.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AsyncImage(c.avatar, null, Modifier.size(40.dp).clip(CircleShape))
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(c.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
                            Text(c.lastContent, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, maxLines = 1,
                                overflow = TextOverflow.Ellipsis)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(pmTime(c.lastTime), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                            if (c.unread > 0) Text("${c.unread}", Modifier.background(MaterialTheme.colorScheme.error, CircleShape)
                                .padding(horizontal = 6.dp), color = MaterialTheme.colorScheme.onError, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}

/** 与一个人的私信聊天：从早到晚，底部输入发送。 */
@Composable
fun PmChatPage(puid: Long, name: String, onClose: () -> Unit) {
    var messages by remember(puid) { mutableStateOf<List<PmMessage>?>(null) }
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(puid) { messages = fetchPmMessages(puid) ?: emptyList() }
    SlidePage(name, onClose, zIndex = 4f, reset = ::resetPmChatProgress,
        dispose = { PmChatDisposable() }) { topInset ->
        Column(Modifier.fillMaxSize().imePadding()) {
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(messages.orEmpty(), key = { it.pmid }) { m ->
                    Box(Modifier.fillMaxWidth(), contentAlignment = if (m.fromMe) Alignment.CenterEnd else Alignment.CenterStart) {
                        Column(horizontalAlignment = if (m.fromMe) Alignment.End else Alignment.Start) {
                            Text(pmTime(m.time), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                            Text(
                                m.content,
                                Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(14.dp))
                                    .background(if (m.fromMe) MaterialTheme.colorScheme.primary.copy(alpha = 0.16f) else MaterialTheme.colorScheme.surface)
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp,
                            )
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text("发私信…", fontSize = 14.sp) },
                    colors = huzaiFieldColors(), shape = RoundedCornerShape(22.dp), maxLines = 4)
                IconButton(enabled = text.isNotBlank() && !sending, onClick = {
                    sending = true
                    scope.launch {
                        val err = sendPm(puid, text.trim())
                        if (err == null) {
                            text = ""
                            messages = fetchPmMessages(puid) ?: messages
                        } else HuzaiToast.show(err)
                        sending = false
                    }
                }) { Icon(Icons.AutoMirrored.Rounded.Send, "发送") }
            }
        }
    }
}
