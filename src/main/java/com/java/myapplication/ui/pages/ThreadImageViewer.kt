/*
 * Shows a full-screen black viewer over the given image URLs with a horizontal pager, per-page
 * pinch zoom and pan, a page counter with the current image's byte size, and a save button. The
 * current page's URL drives three things: the size lookup, the size label and the save action.
 * Each pager page keeps its own zoom state, and `graphicsLayer` applies it at draw time. The back
 * key or a tap on any image calls `onDismiss`. An empty `urls` list renders nothing.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.java.myapplication.ui.components.ContentLengthFetcherTarget
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.ImageDownloader
import com.java.myapplication.ui.components.PinchZoomHandler
import com.java.myapplication.ui.components.normalizeImageUrl
import kotlinx.coroutines.launch

/** 大图浏览：左右翻页，双指缩放与平移，显示图片大小，可存入相册；点空白或返回关闭。 */
@Composable
internal fun ThreadImageViewer(urls: List<String>, initial: Int, onDismiss: () -> Unit) {
    BackHandler(onBack = onDismiss)
    // The start page is clamped into the valid page range, so 7 with five URLs opens page 4; with
    // no URLs the range collapses to 0..0.
    val pager = rememberPagerState(initial.coerceIn(0, (urls.size - 1).coerceAtLeast(0))) { urls.size }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Everything below depends on a current URL; with an empty list the composable returns before
    // drawing the black box.
    val url = urls.getOrNull(pager.currentPage) ?: return
    // The remembered state is re-created for each new URL, so the label goes back to -1 (unknown,
    // shown as no size) until the new lookup finishes.
    val size = remember(url) { mutableLongStateOf(-1L) }
    // Keyed on the URL, so swiping cancels the previous lookup and starts one for the new page.
    LaunchedEffect(url) { size.longValue = ContentLengthFetcherTarget(url).fetch() }
    Box(Modifier.fillMaxSize().zIndex(20f).background(Color.Black)) {
        HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
            val scale = remember { mutableFloatStateOf(1f) }
            val dx = remember { mutableFloatStateOf(0f) }
            val dy = remember { mutableFloatStateOf(0f) }
            AsyncImage(
                model = normalizeImageUrl(urls[page]),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
                    .pointerInput(urls[page], PinchZoomHandler(scale, dx, dy))
                    .graphicsLayer {
                        // These states are read in the layer block only, so zooming redraws
                        // without recomposing the image.
                        scaleX = scale.floatValue; scaleY = scale.floatValue
                        translationX = dx.floatValue; translationY = dy.floatValue
                    }
                    .clickable(interactionSource = null, indication = null, onClick = onDismiss),
            )
        }
        Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            val bytes = size.longValue
            // Negative means unknown and hides the suffix. Under 1 MiB it shows whole KB by
            // integer division, so 524288 bytes shows "512 KB" and 900 bytes "0 KB". Larger sizes
            // show one decimal, so 1572864 bytes shows "1.5 MB".
            val sizeText = when {
                bytes < 0 -> ""
                bytes < 1024 * 1024 -> " · ${bytes / 1024} KB"
                else -> " · %.1f MB".format(bytes / 1048576.0)
            }
            // The page number is 1-based for display, and the size suffix follows it.
            Text("${pager.currentPage + 1}/${urls.size}$sizeText", color = Color.White, fontSize = 13.sp)
            Spacer(Modifier.weight(1f))
            Text(
                "保存",
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = 0.18f))
                    .clickable {
                        // The download uses the raw current-page URL captured at this composition.
                        // A null result from `download()` is reported as a failed save.
                        scope.launch {
                            val saved = ImageDownloader(context, url).download()
                            HuzaiToast.show(if (saved != null) "已保存到相册" else "保存失败")
                        }
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
            Spacer(Modifier.width(4.dp))
        }
    }
}
