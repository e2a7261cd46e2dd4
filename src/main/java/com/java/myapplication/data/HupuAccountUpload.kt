package com.java.myapplication.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONObject

/** 上传结果：url 为文件地址，失败时为 null，error 为失败原因。 */
data class HupuUpload(val url: String?, val error: String? = null)

/**
 * 上传本机文件（[kind] 为 image 或 video）到论坛存储，带登录态；文件字节原样作请求体，
 * [onProgress] 报告已发送与总字节数。
 */
suspend fun uploadFile(ctx: Context, uri: Uri, kind: String, onProgress: (Long, Long) -> Unit = { _, _ -> }): HupuUpload =
    withContext(Dispatchers.IO) {
        val resolver = ctx.contentResolver
        val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            ?: return@withContext HupuUpload(null, "读取文件失败")
        val type = (resolver.getType(uri) ?: if (kind == "video") "video/mp4" else "image/jpeg").toMediaType()
        val body = object : RequestBody() {
            override fun contentType(): MediaType = type
            override fun contentLength(): Long = bytes.size.toLong()
            override fun writeTo(sink: BufferedSink) {
                var sent = 0
                while (sent < bytes.size) {
                    val n = minOf(64 * 1024, bytes.size - sent)
                    sink.write(bytes, sent, n)
                    sent += n
                    onProgress(sent.toLong(), bytes.size.toLong())
                }
            }
        }
        val req = Request.Builder().url("https://bbs.hupu.com/pcmapi/pc/bbs/v1/upload?kind=$kind")
            .header("Cookie", HupuAccount.loadCookieHeader()).post(body).build()
        val js = runCatching { HupuAccount.client.newCall(req).execute().use { r -> r.body?.string()?.let(::JSONObject) } }.getOrNull()
        HupuAccount.errOf(js)?.let { return@withContext HupuUpload(null, it) }
        js?.optJSONObject("data")?.optString("url")?.ifEmpty { null }?.let { HupuUpload(it) } ?: HupuUpload(null, "上传失败")
    }
