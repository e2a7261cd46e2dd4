/*
 * Wraps a secondary page in a full-screen layer that slides in from the right on entry and slides
 * back out before onClose runs. One Animatable, progress, drives the horizontal offset: it
 * animates to 1 on first composition, and setting closing animates it to 0 and then calls onClose.
 * Predictive back gestures feed their events to a collector built from progress. A completed
 * gesture sets closing, while a cancelled one restores progress through reset. SettingsRow,
 * CheckRow and Hairline are the rows and dividers for lists shown inside such pages.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * 「我的」各二级页的外壳：从右滑入，返回手势跟手（[backProgress]），关闭中再来的手势只收不动（[backIgnore]），
 * 手势取消时归位（[reset]）；进入时 SecondaryPage.enter()，离开组合时由 [dispose] 退出。
 */
@Composable
internal fun SlidePage(
    title: String,
    onClose: () -> Unit,
    zIndex: Float = 2f,
    backProgress: (Animatable<Float, AnimationVector1D>) -> FlowCollector<BackEventCompat> = ::BackProgressCollector,
    backIgnore: FlowCollector<BackEventCompat> = NoOpBackEventCollector,
    reset: suspend (Animatable<Float, AnimationVector1D>) -> Unit = ::resetBackProgress,
    dispose: (MutableState<Boolean>) -> DisposableEffectResult = ::PageEnteredDisposable,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (topInset: Dp) -> Unit,
) {
    // Progress drives translationX below. At 0 the page sits one full width to the right, and at 1
    // it is in place. For example, 0.25 shifts it right by 75% of its width.
    val progress = remember { Animatable(0f) }
    // Set true on entry and handed to dispose when the page leaves composition, so the disposable
    // built there can read and change it.
    val entered = remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once each time the page enters composition.
    // SecondaryPage.enter() here is paired with the result dispose builds in onDispose.
    DisposableEffect(Unit) {
        entered.value = true
        SecondaryPage.enter()
        onDispose { dispose(entered).dispose() }
    }
    // The entry slide runs from 0 to 1 over 280 ms.
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(280)) }
    var closing by remember { mutableStateOf(false) }
    // The effect restarts whenever closing changes, but only the true branch acts. onClose is
    // called after the 220 ms slide-out finishes, so if this coroutine is cancelled first, onClose
    // is never reached.
    LaunchedEffect(closing) {
        if (closing) {
            progress.animateTo(0f, tween(220))
            onClose()
        }
    }
    // A gesture that begins while the page is already closing is drained into backIgnore and never
    // touches progress.
    PredictiveBackHandler { events ->
        if (closing) { events.collect(backIgnore); return@PredictiveBackHandler }
        // Each event of the gesture goes to the collector backProgress builds around progress.
        // Collection returns normally when the gesture is committed, so closing then animates from
        // wherever the gesture left progress down to 0.
        try {
            events.collect(backProgress(progress))
            closing = true
        } catch (e: CancellationException) {
            // A cancelled gesture arrives as CancellationException. NonCancellable lets the
            // suspending reset run inside the already cancelled coroutine, and the rethrow keeps
            // the cancellation visible to the handler.
            withContext(NonCancellable) { reset(progress) }
            throw e
        }
    }
    // zIndex defaults to 2, which draws the page above siblings that have a lower zIndex.
    Box(
        Modifier.fillMaxSize()
            .zIndex(zIndex)
            .graphicsLayer { translationX = (1f - progress.value) * size.width }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        // The top bar's back button sets closing, which takes the same slide-out path as a
        // completed gesture.
        FrostedHeaderLayout(
            modifier = Modifier.fillMaxSize(),
            header = { CenteredTopBar(title = title, onBack = { closing = true }, actions = actions) },
        ) { topInset -> content(topInset) }
    }
}

/** 设置列表的一行：左标签（可带图标），右侧可选的值与角标，点按进入。 */
@Composable
internal fun SettingsRow(label: String, value: String = "", icon: ImageVector? = null, badge: Int = 0, onClick: () -> Unit) {
    // clickable comes before padding, so the tappable area includes the padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) lets the label take the spare width, which pushes the badge and value to the
        // right edge.
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
        // A badge of 0 or less is hidden. Counts above 99 are capped in the text: 7 shows "7", and
        // 150 shows "99+".
        if (badge > 0) {
            Text(
                if (badge > 99) "99+" else "$badge",
                Modifier.background(MaterialTheme.colorScheme.error, MaterialTheme.shapes.small).padding(horizontal = 6.dp, vertical = 1.dp),
                color = MaterialTheme.colorScheme.onError, fontSize = 11.sp,
            )
            Spacer(Modifier.width(8.dp))
        }
        // An empty value draws nothing, so the row ends after the label or badge.
        if (value.isNotEmpty()) Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/** 可勾选的一行：选中时右侧打勾。 */
@Composable
internal fun CheckRow(label: String, icon: ImageVector?, checked: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(12.dp))
        }
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
        // Only a checked row shows the icon. Unchecked rows draw nothing on the right.
        if (checked) Icon(Icons.Rounded.Check, "已选", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
    }
}

/** 行间细分隔线。 */
@Composable
internal fun Hairline() {
    // The 16 dp start padding indents the line to match the rows' horizontal padding, and the line
    // is 0.5 dp thick.
    Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(0.5.dp).background(MaterialTheme.colorScheme.outlineVariant))
}
