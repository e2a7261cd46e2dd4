/*
 * Renders media attached to comment replies: a video card with an inline player that can move into
 * a fullscreen dialog, and a voice bubble that streams audio with MediaPlayer. ReplyVideoCard
 * keeps one VideoHost per url. The inline VideoPlayer fills it, FullscreenVideo reuses the same
 * player, and the card releases that player when the url changes or the card leaves composition.
 * VoiceBubble creates its MediaPlayer on the first tap and later taps pause or resume it. A
 * polling loop turns playback position into a 0..1 progress that colours the waveform and counts
 * down the seconds label.
 */
package com.java.myapplication.ui.pages

import android.media.MediaPlayer
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.java.myapplication.ui.player.FullscreenVideo
import com.java.myapplication.ui.player.VideoHost
import com.java.myapplication.ui.player.VideoPlayer
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.sin

// ---------------- 视频回复 ----------------

/** 评论区视频回复：内嵌播放，可打开全屏对话框 */
@Composable
fun ReplyVideoCard(url: String, cover: String, modifier: Modifier = Modifier) {
    // A blank url renders nothing and creates no host or effect.
    if (url.isBlank()) return
    // Keyed on url, so a new url gets a fresh host while the DisposableEffect below releases the
    // previous one's player.
    val videoHost = remember(url) { VideoHost() }
    val fullscreen = remember(url) { mutableStateOf(false) }
    // Clearing the field after release keeps the fullscreen check below from handing a released
    // player to FullscreenVideo.
    DisposableEffect(url) { onDispose { videoHost.player?.release(); videoHost.player = null } }
    // With no indication, this source makes the empty click handler swallow taps silently instead
    // of letting them reach the parent.
    val blocker = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .widthIn(max = 520.dp)
            // 吞掉点击，不向外层传递
            .clickable(interactionSource = blocker, indication = null) {},
        contentAlignment = Alignment.TopStart,
    ) {
        // 内嵌播放器，请求全屏时打开全屏对话框
        VideoPlayer(
            url = url, cover = cover, host = videoHost,
            onToggleFullscreen = { fullscreen.value = it },
        )
    }
    // The dialog is skipped while the host holds no player, even if the inline player has already
    // requested fullscreen.
    val full = videoHost.player
    if (fullscreen.value && full != null) {
        // Turning off the platform default width lets the dialog span the screen, and turning off
        // decor fitting lets content draw under the system bars.
        Dialog(
            onDismissRequest = { fullscreen.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) {
            // Composed inside the dialog, so LocalView there resolves to the dialog's view rather
            // than the activity's.
            DialogImmersive()
            FullscreenVideo(player = full, onClose = { fullscreen.value = false })
        }
    }
}

/** Dialog 全屏沉浸（隐藏状态栏/导航栏） */
@Composable
private fun DialogImmersive() {
    val view = LocalView.current
    DisposableEffect(Unit) {
        // Inside a Compose Dialog the view's parent provides the dialog window, so the bars are
        // hidden for that window rather than the activity.
        val window = (view.parent as? DialogWindowProvider)?.window
        if (window != null) {
            val controller = WindowInsetsControllerCompat(window, view)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Swiping shows the bars temporarily; they then hide again on their own.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // 兜底：通过 View 自身的 WindowInsetsController 控制
            runCatching {
                // runCatching absorbs any throw from this platform call, so the dialog still
                // shows, just without immersion.
                val controller = view.windowInsetsController
                controller?.hide(WindowInsets.Type.systemBars())
                controller?.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        onDispose { }
    }
}

// ---------------- 语音消息 ----------------

/** 语音波形各柱的相对高度 */
private val WAVE_BARS = floatArrayOf(0.28f, 0.52f, 0.38f, 0.82f, 0.98f, 0.46f, 0.70f, 0.90f, 0.42f, 0.60f, 0.30f, 0.48f)

/**
 * Pill-shaped voice message player with a play/pause glyph, an animated waveform and a
 * remaining-seconds label, all driven by the state below.
 */
@Composable
fun VoiceBubble(
    url: String,
    durationSec: Int,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    if (url.isBlank()) return
    // All playback state is keyed on url, so a different url starts idle with no player.
    var playing by remember(url) { mutableStateOf(false) }
    var loading by remember(url) { mutableStateOf(false) }
    var progress by remember(url) { mutableFloatStateOf(0f) }
    // The player is kept in state so that the listeners, the polling loop and the dispose block
    // all see the current instance.
    var player by remember(url) { mutableStateOf<MediaPlayer?>(null) }

    DisposableEffect(url) {
        onDispose {
            // Release is wrapped because the player may already have been released by the error
            // listener.
            runCatching { player?.release() }
            player = null
        }
    }

    // 播放进度轮询
    LaunchedEffect(playing, url) {
        // A change of playing restarts this effect, so a pause ends the loop and progress keeps
        // its last value. Example: duration 8000 ms at position 2000 ms gives 0.25, sampled every
        // 50 ms.
        while (playing) {
            player?.let { mp ->
                val d = runCatching { mp.duration }.getOrDefault(0)
                if (d > 0) progress = (mp.currentPosition.toFloat() / d).coerceIn(0f, 1f)
            }
            delay(50)
        }
    }

    // Smooths the 50 ms polling steps so the waveform and countdown change without jumps.
    val smoothProgress by animateFloatAsState(targetValue = progress, label = "voiceProgress")
    val waveTransition = rememberInfiniteTransition(label = "voiceWave")
    // A phase from 0 to 1 every 1100 ms, restarting, which moves the bars while playing.
    val wavePhase by waveTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(1100, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "voicePhase",
    )
    val onSurface = MaterialTheme.colorScheme.onSurface
    // Remaining seconds rounded up. Example: durationSec 10 at progress 0.25 gives ceil(7.5) = 8,
    // and it reaches 0 only at full progress.
    val shown = runCatching { ceil(durationSec.toDouble() * (1f - smoothProgress)).toInt().coerceAtLeast(0) }.getOrDefault(durationSec)

    val play = {
        if (!loading) {
            val current = player
            if (playing) {
                runCatching { current?.pause() }
                playing = false
            } else if (current != null) {
                runCatching { current.start() }
                playing = true
            } else {
                // First tap: build a player, prepare it asynchronously, and start it from the
                // prepared callback, which also clears loading.
                val next = MediaPlayer()
                loading = true
                runCatching {
                    next.setDataSource(url)
                    next.setOnPreparedListener { mp ->
                        loading = false
                        mp.start()
                        playing = true
                    }
                    // On error the player is released and dropped, so the next tap builds a new
                    // one. Returning true marks the error handled, so MediaPlayer does not also
                    // call the completion listener.
                    next.setOnErrorListener { mp, _, _ ->
                        loading = false
                        playing = false
                        runCatching { mp.release() }
                        player = null
                        true
                    }
                    // After completion the player is rewound and kept, so the next tap resumes
                    // through the start() branch instead of preparing again.
                    next.setOnCompletionListener { mp ->
                        playing = false
                        progress = 0f
                        mp.seekTo(0)
                    }
                    next.prepareAsync()
                    // The player is stored only if setup did not throw; on failure the half-built
                    // instance is released below.
                    player = next
                }.onFailure {
                    loading = false
                    runCatching { next.release() }
                    player = null
                }
            }
        }
    }

    Row(
        modifier = modifier
            .height(42.dp)
            .clip(RoundedCornerShape(21.dp))
            .background(tint.copy(alpha = 0.10f))
            .border(1.dp, tint.copy(alpha = 0.14f), RoundedCornerShape(21.dp))
            .clickable(onClick = play)
            .padding(start = 11.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 播放 / 暂停
        Box(Modifier.size(14.dp), contentAlignment = Alignment.Center) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(14.dp), color = tint, strokeWidth = 1.8.dp)
            } else {
                Canvas(Modifier.size(14.dp)) {
                    // 播放中画暂停双竖条，否则画播放三角
                    val w = size.width
                    val h = size.height
                    if (playing) {
                        // Two bars, each 26% of the width, placed at 10% and 60%, leave a 24% gap
                        // between them.
                        val barWidth = w * 0.26f
                        drawRoundRect(color = tint, topLeft = Offset(w * 0.10f, 0f), size = Size(barWidth, h), cornerRadius = CornerRadius(barWidth / 2f))
                        drawRoundRect(color = tint, topLeft = Offset(w * 0.60f, 0f), size = Size(barWidth, h), cornerRadius = CornerRadius(barWidth / 2f))
                    } else {
                        // Triangle with its apex at 98% of the width; the round-joined stroke
                        // drawn over the fill softens its corners.
                        val path = Path().apply {
                            moveTo(w * 0.18f, 0f)
                            lineTo(w * 0.98f, h / 2f)
                            lineTo(w * 0.18f, h)
                            close()
                        }
                        drawPath(path, color = tint)
                        drawPath(path, color = tint, style = Stroke(width = w * 0.26f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                    }
                }
            }
        }
        // 波形
        Row(
            modifier = Modifier.height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            WAVE_BARS.forEachIndexed { index, height ->
                val playedBars = smoothProgress * WAVE_BARS.size
                val played = playedBars > index
                val barScale = if (playing) {
                    // Scale ranges from 0.62 to 1.14. The per-index phase offset of 0.085 shifts
                    // each bar's peak, so the wave appears to travel across the bars.
                    abs(sin((wavePhase + index * 0.085f) * 2f * PI)).toFloat() * 0.52f + 0.62f
                } else 1f
                // Height is the relative value times 24 dp times the scale, with a 3 dp minimum so
                // short bars stay visible.
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(max(height * 24f * barScale, 3f).dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(tint.copy(alpha = if (played) 1f else 0.30f)),
                )
            }
        }
        // 剩余时长
        Text(
            text = if (durationSec > 0) "${shown}s" else "",
            color = onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
