/*
 * Implements a capsule-shaped bottom tab bar whose selection indicator can be tapped or dragged.
 * One pointer handler on the whole bar watches gestures in the Initial pass: it leaves taps to
 * each GlassTab's clickable, takes over horizontal drags and detects double taps itself. The drawn
 * indicator combines DampedDragAnimation, which holds the settled position in tab units, with a
 * separate pixel offset for the live drag. On release, that offset is turned into a target index
 * stored in a local index state, which the launched effects also use.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.java.myapplication.ui.theme.isAppDarkTheme
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.shapes.Capsule
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/** 该页是否为当前选中的底栏 tab（由 PocketLedgerApp 提供）。 */
val LocalTabActive = compositionLocalOf { true }

/**
 * 底栏选中指示器的位置（以 tab 为单位，0 = 第一个 tab）。拖动时指示器跟手，越过两端的部分
 * 按阻尼缩小；松手后由 [animateToValue] 弹到目标 tab。
 */
class DampedDragAnimation(initialValue: Float) {
    private val animatable = Animatable(initialValue)
    val value: Float get() = animatable.value

    /**
     * Animatable.snapTo cancels any running animation and jumps straight to the target.
     */
    suspend fun snapTo(target: Float) = animatable.snapTo(target)

    suspend fun animateToValue(target: Float) {
        // A damping ratio of 0.7 is below 1, so the indicator overshoots slightly before it
        // settles.
        animatable.animateTo(target, spring(dampingRatio = 0.7f, stiffness = 500f))
    }

    /** 指示器左缘像素：当前位置加拖动偏移，超出 0..(count-1) 的部分只走 30%。 */
    fun indicatorX(offsetPx: Float, tabWidth: Float, count: Int): Float {
        // For example, with tabWidth 100px and count 4, max is 300. At value 1 with offset -250, x
        // is -150 and is drawn at -45. At value 3 with offset 100, x is 400 and is drawn at 330.
        val x = value * tabWidth + offsetPx
        val max = (count - 1) * tabWidth
        return when {
            x < 0f -> x * 0.3f
            x > max -> max + (x - max) * 0.3f
            else -> x
        }
    }
}

/**
 * 液态玻璃底栏：点按 tab 选中，横向拖动指示器切换（不足半格弹回），同一 tab 连点两下报告
 * [onTabDoubleTap]。[hideProgress] 为收起进度（0 显示，1 收起）。
 */
@Composable
fun GlassBottomTabs(
    selected: () -> Int,
    onSelected: (Int) -> Unit,
    onTabDoubleTap: (Int) -> Unit,
    backdrop: Backdrop,
    count: Int,
    modifier: Modifier = Modifier,
    hideProgress: Float = 0f,
    content: @Composable RowScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Both are seeded from selected() only once; remember ignores later values, so later changes
    // reach them only through the effects below.
    val currentIndexState = remember { mutableIntStateOf(selected()) }
    val dampedDragAnimation = remember { DampedDragAnimation(selected().toFloat()) }
    val offsetAnimation = remember { Animatable(0f) }
    // Each new press increments this counter, and the drag coroutines receive both the token they
    // captured and this state.
    val offsetTokenState = remember { mutableIntStateOf(0) }
    // rememberUpdatedState lets the long-lived effects and the pointer handler call the latest
    // callbacks without restarting when the caller passes new lambdas.
    val onSelectedState = rememberUpdatedState(onSelected)
    val onDoubleTapState = rememberUpdatedState(onTabDoubleTap)
    var widthPx by remember { mutableIntStateOf(0) }

    // 外部改选（如点按 tab）同步到 currentIndex；currentIndex 的每次变化都让指示器滑过去并上报
    LaunchedEffect(Unit) { syncCurrentIndex(selected, currentIndexState) }
    LaunchedEffect(Unit) { observeTabSelection(currentIndexState, dampedDragAnimation) { onSelectedState.value(it) } }

    val dark = isAppDarkTheme()
    val indicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = if (dark) 0.14f else 0.08f)
    // When count is 0 this gives 0 instead of dividing. Before the first layout, widthPx is 0, so
    // tabWidth is 0 and the indicator is skipped.
    val tabWidth = if (count > 0) widthPx / count.toFloat() else 0f
    Box(
        modifier
            .fillMaxWidth()
            .height(64.dp)
            .graphicsLayer { alpha = (1f - hideProgress).coerceIn(0f, 1f) }
            .drawBackdrop(
                backdrop = backdrop,
                shape = { Capsule() },
                effects = { blur(8.dp.toPx()) },
                onDrawSurface = { drawRect(buttonFill(dark).copy(alpha = 0.6f)) },
            )
            .onSizeChanged { widthPx = it.width }
            .pointerInput(count) {
                // An index of -1 means no first tap is pending, so the next tap can only start a
                // pair, not complete one.
                val lastTap = longArrayOf(0L, -1L) // 上次点按的时刻与 tab 序号
                awaitEachGesture {
                    // Initial 阶段只观察，点按仍交给 GlassTab 的 clickable；拖动越过 touchSlop 后才消费
                    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    val token = ++offsetTokenState.intValue
                    // The tab width is recomputed from the bar's live size at each press instead
                    // of being read from widthPx.
                    val w = size.width / count.toFloat()
                    var dragging = false
                    var upTime = -1L
                    while (true) {
                        val change = awaitPointerEvent(PointerEventPass.Initial).changes
                            .firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) { upTime = change.uptimeMillis; break }
                        // Only horizontal movement counts toward the slop, so mostly vertical
                        // motion stays a possible tap.
                        if (!dragging && abs(change.position.x - down.position.x) > viewConfiguration.touchSlop) {
                            dragging = true
                        }
                        if (dragging) {
                            val delta = change.positionChange()
                            // Consuming the change in the Initial pass keeps the tab's clickable
                            // from firing once the gesture has become a drag.
                            change.consume()
                            scope.launch { applyDragOffset(token, offsetAnimation, delta, offsetTokenState) }
                        }
                    }
                    if (dragging) {
                        scope.launch {
                            awaitFrame()
                            val from = currentIndexState.intValue
                            // For example, at index 1 with w = 100px, an offset of 160px gives 1 +
                            // 1.6 = 2.6, which rounds to tab 3. An offset of 40px gives 1.4, which
                            // rounds back to 1 and takes the spring-back branch. The result is
                            // clamped to 0..count-1.
                            val target = (from + offsetAnimation.value / w).roundToInt().coerceIn(0, count - 1)
                            if (target != from) {
                                // 指示器从松手处接着滑向目标 tab
                                dampedDragAnimation.snapTo(dampedDragAnimation.indicatorX(offsetAnimation.value, w, count) / w)
                                resetOffsetAnimation(offsetAnimation)
                                setCurrentIndex(currentIndexState, target)
                            } else {
                                springBackOffset(offsetAnimation)
                            }
                        }
                        scope.launch { delayedOffsetReset(token, offsetAnimation, offsetTokenState) }
                    } else if (upTime >= 0) {
                        // The tapped tab comes from the press position; for example, x = 250px
                        // with w = 100px gives index 2.
                        val index = (down.position.x / w).toInt().coerceIn(0, count - 1)
                        // A second tap on the same index within the double-tap timeout reports a
                        // double tap and clears the pair, so a third quick tap starts a new pair
                        // instead of firing again.
                        if (index.toLong() == lastTap[1] && upTime - lastTap[0] < viewConfiguration.doubleTapTimeoutMillis) {
                            lastTap[1] = -1L
                            onDoubleTapState.value(index)
                        } else {
                            lastTap[0] = upTime
                            lastTap[1] = index.toLong()
                        }
                    }
                }
            },
    ) {
        // The indicator is skipped until the bar has been measured, so it never draws with zero
        // width.
        if (tabWidth > 0f) {
            val density = LocalDensity.current
            Box(
                Modifier
                    .offset { IntOffset(dampedDragAnimation.indicatorX(offsetAnimation.value, tabWidth, count).roundToInt(), 0) }
                    .width(with(density) { tabWidth.toDp() })
                    .fillMaxHeight()
                    .padding(4.dp)
                    .clip(Capsule())
                    .background(indicatorColor)
            )
        }
        // The tab row comes after the indicator, so the labels are drawn on top of it.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}

/** 底栏中的一个 tab：等分宽度，点按调用 [onClick]。 */
@Composable
fun RowScope.GlassTab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // weight(1f) gives every tab an equal share of the width, which matches the width/count
    // arithmetic the bar uses for the indicator and the tapped index.
    Column(
        modifier
            .weight(1f)
            .fillMaxHeight()
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}
