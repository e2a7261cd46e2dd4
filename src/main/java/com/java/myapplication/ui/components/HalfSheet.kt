/*
 * Shows a bottom sheet over a dimmed backdrop and slides it in and out with one progress value. An
 * effect keyed on visible drives that value and a render flag, so the sheet stays composed until
 * its closing animation ends. The backdrop tint and the sheet offset both read the progress.
 * Backdrop taps and a completed back gesture report dismissal through onDismiss.
 */
package com.java.myapplication.ui.components

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.compose.foundation.layout.ColumnScope

@Composable
fun HuzaiHalfSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    heightFraction: Float,
    zIndex: Float = 1000f,
    showGrabber: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    // 仅依赖 visible 控制动画
    val progress = remember { Animatable(1f) } // 1=完全隐藏, 0=完全展开
    // 关闭动画结束前保持渲染：防止关闭时跳帧
    val renderState = remember { mutableStateOf(visible) }

    // Restarting on each change of visible cancels any running animation. Reopening mid-close
    // snaps back to hidden and slides up again, and the render flag is cleared only when a close
    // animation finishes.
    LaunchedEffect(visible) {
        if (visible) {
            renderState.value = true
            progress.snapTo(1f)
            progress.animateTo(0f, animationSpec = tween(300, easing = FastOutSlowInEasing))
        } else {
            // Skips the close animation when nothing was rendered, such as a sheet that starts
            // hidden.
            if (renderState.value) {
                progress.animateTo(1f, animationSpec = tween(260, easing = FastOutSlowInEasing))
                renderState.value = false
            }
        }
    }

    // 完全收起且不再需要渲染时，不进入树
    if (!renderState.value && !visible) return

    if (visible) {
        // 返回手势完成后关闭
        PredictiveBackHandler { flow ->
            flow.collect { }
            // collect returns only once the gesture is committed. A cancelled gesture ends the
            // handler with a cancellation exception, so no dismissal is reported.
            onDismiss()
        }
    }

    // 读取动画进度，用于遮罩透明度与位移
    val p = progress.value
    // Sheet height is screen height times heightFraction, capped at the box's max height; e.g. an
    // 800dp screen with 0.6 gives 480dp.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .zIndex(zIndex)
            ) {
        // 按屏幕高度比例计算，且不超过可用高度
        val sheetHeight = minOf(
            LocalConfiguration.current.screenHeightDp.dp * heightFraction,
            this.maxHeight
        )

        // 空白区域
        val backdropInteraction = remember { MutableInteractionSource() }
        // Tint alpha is 0.25 × (1 − p): clear when hidden, 0.25 when open, 0.125 halfway.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.25f * (1f - p)))
                .clickable(interactionSource = backdropInteraction, indication = null) {
                    onDismiss()
                }
        )
        // The sheet is shifted down by p times its own height, so p = 1 puts it just below the
        // bottom edge and p = 0 shows it fully.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(sheetHeight)
                .graphicsLayer { translationY = p * size.height }
                .clip(sheetTopCornerShape())
                .background(MaterialTheme.colorScheme.background)
                .tapGuard()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 统一抓手
            if (showGrabber) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp, bottom = 10.dp),
                    contentAlignment = Alignment.Center
                ) { SheetGrabber() }
            }
            // Caller content fills the column below the optional grabber.
            content()
        }
    }
}
