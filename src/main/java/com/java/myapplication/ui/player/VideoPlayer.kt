/*
 * Plays one embedded video: a cover and play button until the first tap, then a live ExoPlayer
 * surface with gestures and a control bar. The player lives in a VideoHost, so the inline card and
 * the fullscreen Dialog show the same instance. VideoPlayer chooses between cover and surface.
 * FullscreenVideo adds window and orientation changes around the same PlayerSurface. PlayerSurface
 * feeds player events, a 500 ms position poll and gesture results into a HupuPlayerUi, which
 * PlayerControls reads.
 */
package com.java.myapplication.ui.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.java.myapplication.R
import com.java.myapplication.ui.components.normalizeCover
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/** 一个内嵌视频的播放器宿主：点播放时才建播放器，卡片离开时由调用方释放。 */
class VideoHost {
    /**
     * Observable, so creating it in the play-button handler recomposes the card. A later tap
     * reuses it rather than building a second player.
     */
    var player by mutableStateOf<ExoPlayer?>(null)
    /**
     * Set only after the media is prepared and playing. The surface appears only when this is true
     * and player is non-null.
     */
    var started by mutableStateOf(false)
    /** 离开屏幕时是否正在播放，回来时据此续播。 */
    var resumeOnAppear = false
}

/**
 * 内嵌视频：未播放时显示封面与播放键，点按后建播放器开始播放。[isFullscreen] 为真时在全屏对话框中
 * 播放，退出时回调 onToggleFullscreen(false)；[viewerMode] 用于大图浏览器里的黑底铺满显示。
 */
@Composable
fun VideoPlayer(
    url: String,
    cover: String,
    host: VideoHost,
    isFullscreen: Boolean = false,
    onToggleFullscreen: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
    viewerMode: Boolean = false,
    onFullscreen: () -> Unit = { onToggleFullscreen(true) },
) {
    val context = LocalContext.current
    val player = host.player
    // Keyed on host, so the returned dispose step runs when the card leaves composition or a
    // different host is passed in.
    DisposableEffect(host) { PauseOnDisposeEffect(host) }
    // Runs again when the card re-enters composition or the player goes from null to built. The
    // flag is cleared before play() so the next appearance does not resume unless the flag is set
    // again.
    LaunchedEffect(player) {
        if (player != null && host.resumeOnAppear) {
            host.resumeOnAppear = false
            player.play()
        }
    }
    // Outside viewer mode the card is 16:9 with rounded corners, so a 360 dp wide card is 202.5 dp
    // tall.
    val shapeModifier = if (viewerMode) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp))
    Box(modifier.then(shapeModifier).background(Color.Black), contentAlignment = Alignment.Center) {
        if (host.started && player != null) {
            // remember(player) gives each player instance a fresh HupuPlayerUi, so UI state from
            // an earlier player is never reused.
            PlayerSurface(player, remember(player) { HupuPlayerUi() }, fullscreen = false, onToggleFullscreen = onFullscreen)
        } else {
            AsyncImage(normalizeCover(cover), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(
                Modifier.size(52.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.45f)).clickable {
                    // Reuses the host's player if one exists and writes a new one back into host.
                    // Media item, prepare and play run before started is set.
                    val p = host.player ?: ExoPlayer.Builder(context).build().also { host.player = it }
                    p.setMediaItem(MediaItem.fromUri(url))
                    p.prepare()
                    p.play()
                    host.started = true
                },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.PlayArrow, "播放", Modifier.size(32.dp), tint = Color.White) }
        }
    }
    // The dialog renders the same ExoPlayer, so position and speed carry over; dismissing the
    // dialog by any route reports false.
    if (isFullscreen && player != null) {
        // Not using the platform width lets the content span the screen, and
        // decorFitsSystemWindows = false lets it draw under the hidden system bars.
        Dialog(
            onDismissRequest = { onToggleFullscreen(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) { FullscreenVideo(player, onClose = { onToggleFullscreen(false) }) }
    }
}

/** 全屏播放：按视频方向锁屏幕方向、隐藏系统栏、常亮；返回键或退出键调用 [onClose]。 */
@Composable
fun FullscreenVideo(player: ExoPlayer, onClose: () -> Unit) {
    val activity = LocalContext.current.findActivity()
    val view = LocalView.current
    // Inside a Dialog the view's parent provides the dialog's own window. The activity window is
    // used only if that lookup fails.
    val window = (view.parent as? DialogWindowProvider)?.window ?: activity?.window
    // Before the video size is known it reads 0 x 0, which counts as landscape. A 1080 x 1920
    // video counts as portrait.
    val portraitVideo = remember { mutableStateOf(player.videoSize.height > player.videoSize.width) }
    // The listener gets the portraitVideo state to write into. The returned disposable is its
    // dispose step when the player changes or the screen closes.
    DisposableEffect(player) {
        val listener = FullscreenVideoListener(portraitVideo)
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    // Keep-screen-on and hidden system bars are applied to whichever window was found.
    // FullscreenRestoreEffect gets activity, window and view for the dispose step.
    DisposableEffect(window) {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            WindowInsetsControllerCompat(it, view).hide(WindowInsetsCompat.Type.systemBars())
        }
        FullscreenRestoreEffect(activity, window, view)
    }
    // Keyed on the orientation flag, so the requested orientation is set again each time the video
    // flips between portrait and landscape. No cleanup runs here.
    DisposableEffect(portraitVideo.value) {
        activity?.requestedOrientation = if (portraitVideo.value) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        NoOpDisposable()
    }
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Passing onClose as the toggle makes the control bar's exit label close fullscreen.
        PlayerSurface(player, remember(player) { HupuPlayerUi() }, fullscreen = true, onToggleFullscreen = onClose)
    }
}

/**
 * 画面 + 手势 + 控制条。单击显隐控制条，双击左 / 右半屏退 / 进 10 秒，长按 2 倍速，横滑调进度，
 * 竖滑左半屏调亮度、右半屏调音量。
 */
@Composable
internal fun PlayerSurface(player: ExoPlayer, ui: HupuPlayerUi, fullscreen: Boolean, onToggleFullscreen: () -> Unit) {
    val context = LocalContext.current
    val activity = context.findActivity()
    // Seeds playing and speed from the player at once, since listener callbacks arrive only on
    // later changes.
    DisposableEffect(player, ui) {
        ui.playing = player.isPlaying
        ui.speed = player.playbackParameters.speed
        val listener = PlayerUiListener(ui, player)
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    DisposableEffect(activity, player) {
        // Without a ComponentActivity there is no lifecycle to watch, so nothing pauses the player
        // when the activity pauses.
        val owner = activity as? ComponentActivity ?: return@DisposableEffect NoOpDisposable()
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) player.pause() }
        owner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(owner, observer)
    }
    // Polls every 500 ms for as long as this player is composed; the loop is cancelled when the
    // player changes or the surface leaves.
    LaunchedEffect(player) {
        while (true) {
            ui.positionMs = player.currentPosition
            ui.bufferedMs = player.bufferedPosition
            delay(500)
        }
    }
    val bases = remember { VerticalDragBases() }
    DisposableEffect(activity) { BrightnessRestoreEffect(bases, activity) }
    val audio = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    var controlsVisible by remember { mutableStateOf(true) }
    var seekPreview by remember { mutableStateOf<Long?>(null) }
    var speedBeforeLongPress by remember { mutableFloatStateOf(1f) }
    var hint by remember { mutableStateOf<String?>(null) }
    // Restarts whenever visibility or playing state changes. Controls hide after 3000 ms only
    // while playing, so pausing cancels the delay and keeps them up.
    LaunchedEffect(controlsVisible, ui.playing) {
        if (controlsVisible && ui.playing) {
            delay(3000)
            controlsVisible = false
        }
    }

    // Saves the speed at press and restores it at release, so a video at 1.5x goes to 2x during
    // the press and back to 1.5x.
    val longPressState = rememberUpdatedState<(Boolean) -> Unit> { on ->
        if (on) {
            speedBeforeLongPress = player.playbackParameters.speed
            player.setPlaybackSpeed(2f)
        } else {
            player.setPlaybackSpeed(speedBeforeLongPress)
        }
    }
    val positionState = rememberUpdatedState { player.currentPosition }
    val durationState = rememberUpdatedState { ui.durationMs }
    // Captures the bases at the start of each vertical drag so later moves are relative to them.
    // brightnessOriginal is recorded only once, keeping the value from before the first drag. With
    // no window override, a system brightness of 128 gives about 0.50.
    val verticalStartState = rememberUpdatedState {
        bases.startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        bases.volumeMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val current = activity?.window?.attributes?.screenBrightness ?: -1f
        if (bases.brightnessOriginal == null) bases.brightnessOriginal = current
        // 未单独设置亮度时（负值）取系统亮度
        bases.startBrightness = if (current >= 0f) current else
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
    }
    val previewState = rememberUpdatedState<(Long?) -> Unit> { seekPreview = it }
    // Fraction is added to the drag's starting value. Brightness 0.5 plus 0.3 gives 0.8 and the
    // hint "亮度 80%". Volume 5 of 15 plus 0.2 gives 8, shown as 8 * 100 / 15 = 53% by integer
    // division.
    val verticalState = rememberUpdatedState<(Float, Boolean) -> Unit> { fraction, leftHalf ->
        if (leftHalf) {
            activity?.window?.let { w ->
                val b = (bases.startBrightness + fraction).coerceIn(0.01f, 1f)
                val lp = w.attributes
                lp.screenBrightness = b
                w.attributes = lp
                hint = "亮度 ${(b * 100).roundToInt()}%"
            }
        } else {
            // The max used for the percentage is floored at 1, so a stream with a max volume of 0
            // never divides by zero.
            val v = (bases.startVolume + fraction * bases.volumeMax).roundToInt().coerceIn(0, bases.volumeMax)
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0)
            hint = "音量 ${v * 100 / bases.volumeMax.coerceAtLeast(1)}%"
        }
    }
    // positionMs is set at once so the bar does not jump back to the old position until the next
    // 500 ms poll.
    val commitState = rememberUpdatedState<(Long) -> Unit> {
        player.seekTo(it)
        ui.positionMs = it
    }
    val doubleTapState = rememberUpdatedState<(Boolean, Boolean) -> Unit> { rightHalf, controls ->
        val target = player.currentPosition + if (rightHalf) 10_000L else -10_000L
        // Only the lower end is clamped: a left double tap at 4 s seeks to 0, not to -6 s.
        player.seekTo(target.coerceAtLeast(0L))
        // 双击的第一下已切换过控制条，这里还原
        controlsVisible = !controls
    }
    val controlsState = rememberUpdatedState { controlsVisible }
    val tapState = rememberUpdatedState { controlsVisible = !controlsVisible }
    // Single-element arrays act as mutable cells that persist across awaitEachGesture rounds
    // without causing recomposition.
    val lastTapUptime = remember { LongArray(1) }
    val lastTapRight = remember { BooleanArray(1) }
    // Each new hint changes the key, which restarts the 800 ms timer before the hint is cleared.
    LaunchedEffect(hint) { if (hint != null) { delay(800); hint = null } }

    Box(
        Modifier.fillMaxSize().pointerInput(player) {
            awaitEachGesture {
                detectPlayerGestures(
                    longPressState, positionState, verticalStartState, durationState, previewState,
                    verticalState, commitState, lastTapUptime, lastTapRight, doubleTapState, controlsState, tapState,
                )
            }
        },
        contentAlignment = Alignment.Center,
    ) {
        // Unknown aspect falls back to 16:9 for size and counts as landscape (2f) for the
        // fullscreen check. In fullscreen, landscape video sizes from the height constraint first.
        Box(Modifier.aspectRatio(ui.videoAspect ?: (16f / 9f), matchHeightConstraintsFirst = fullscreen && (ui.videoAspect ?: 2f) > 1f)) {
            // update hands the SurfaceView to the player on every update pass, so the player keeps
            // rendering into this view.
            AndroidView(
                factory = { LayoutInflater.from(it).inflate(R.layout.view_video_surface, null) as SurfaceView },
                modifier = Modifier.fillMaxSize(),
                update = { player.setVideoSurfaceView(it) },
            )
        }
        if (ui.buffering) CircularProgressIndicator(Modifier.size(36.dp), color = Color.White, strokeWidth = 3.dp)
        // A gesture hint takes priority over the speed badge; at speed 2.0 with no hint the badge
        // reads "2.0x 倍速中".
        val badge = hint ?: if (ui.speed != 1f) "${ui.speed}x 倍速中" else null
        if (badge != null) {
            Text(
                badge,
                Modifier.align(Alignment.TopCenter).padding(top = 16.dp).clip(RoundedCornerShape(50))
                    .background(Color.Black.copy(alpha = 0.55f)).padding(horizontal = 12.dp, vertical = 5.dp),
                color = Color.White, fontSize = 12.sp,
            )
        }
        // Controls also stay visible while a gesture seek preview is active, even if auto-hide has
        // fired.
        if (controlsVisible || seekPreview != null) {
            PlayerControls(player, ui, seekPreview, fullscreen, onToggleFullscreen, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Draws the bottom bar: play/pause, elapsed and total time, a progress track that takes taps and
 * drags, and the fullscreen toggle.
 */
@Composable
private fun PlayerControls(
    player: ExoPlayer,
    ui: HupuPlayerUi,
    seekPreview: Long?,
    fullscreen: Boolean,
    onToggleFullscreen: () -> Unit,
    modifier: Modifier,
) {
    // Starts at 1 and is floored at 1 on every size change, so the progress handlers sharing it
    // never get a zero width.
    val widthPx = remember { mutableFloatStateOf(1f) }
    val dragTarget = remember { mutableStateOf<Long?>(null) }
    val duration = ui.durationMs
    val onSeek: (Long) -> Unit = {
        player.seekTo(it)
        ui.positionMs = it
    }
    // Shows the position being dragged first, then the gesture preview, then the polled position.
    val shown = dragTarget.value ?: seekPreview ?: ui.positionMs
    Row(
        modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.35f)).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            if (ui.playing) "❚❚" else "▶",
            Modifier.clickable {
                if (ui.playing) player.pause() else {
                    // After playback has ended, play alone would not restart, so it seeks to the
                    // start first.
                    if (ui.ended) player.seekTo(0L)
                    player.play()
                }
            },
            color = Color.White, fontSize = 14.sp,
        )
        Text("${formatTime(shown)} / ${formatTime(duration)}", color = Color.White, fontSize = 11.sp)
        // Both pointer handlers are keyed on duration, so they are rebuilt with the new duration
        // once it becomes known.
        Box(
            Modifier.weight(1f).height(20.dp)
                .onSizeChanged { widthPx.floatValue = it.width.toFloat().coerceAtLeast(1f) }
                .pointerInput(duration, PlayerProgressTapHandler(duration > 0, onSeek, duration, widthPx))
                .pointerInput(duration, PlayerProgressDragHandler(duration > 0, {}, duration, widthPx, dragTarget, onSeek)),
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(Modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.3f)))
            // 30 000 ms shown of 120 000 ms fills a quarter of the track; an unknown duration of 0
            // fills nothing.
            val fraction = if (duration > 0) (shown.toFloat() / duration).coerceIn(0f, 1f) else 0f
            Box(Modifier.fillMaxWidth(fraction).height(3.dp).background(Color.White))
        }
        Text(if (fullscreen) "退出" else "全屏", Modifier.clickable(onClick = onToggleFullscreen), color = Color.White, fontSize = 12.sp)
    }
}

/**
 * Minutes do not roll over into hours: 3 725 000 ms gives "62:05". Negative input clamps to
 * "00:00".
 */
private fun formatTime(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    return "%02d:%02d".format(s / 60, s % 60)
}

/**
 * Walks down the chain of ContextWrapper base contexts until an Activity is found. It returns null
 * at the first context that is neither.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
