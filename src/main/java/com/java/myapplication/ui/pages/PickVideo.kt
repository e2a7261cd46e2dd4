/*
 * Uploads one picked video, reporting progress through videoProgress, then stores either an error
 * message or the video URL and its cover.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuPostApi
import com.java.myapplication.ui.components.HuzaiToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun pickVideo(
    ctx: Context,
    uri: Uri,
    scope: CoroutineScope,
    videoProgress: MutableState<Float>,
    videoUploading: MutableState<Boolean>,
    videoError: MutableState<String?>,
    videoUrl: MutableState<String?>,
    videoCover: MutableState<String?>,
) {
    // The total > 0 check avoids dividing by zero; 30 of 120 bytes gives 0.25.
    val res = HupuAccount.uploadVideo(ctx, uri) { uploaded, total ->
        if (total > 0) scope.launch { videoProgress.value = (uploaded.toFloat() / total).coerceIn(0f, 1f) }
    }
    // Cleared once the upload returns, whether it succeeded or failed.
    videoUploading.value = false
    val url = res.url
    // A blank URL counts as failure too.
    if (url.isNullOrBlank()) {
        videoError.value = res.error ?: "视频上传失败"
    } else {
        videoUrl.value = url
        videoCover.value = HupuPostApi.videoCover(url)
        // A missing cover keeps the video and only warns.
        if (videoCover.value == null) {
            HuzaiToast.show("封面获取失败，帖子将使用默认封面")
        }
    }
}
