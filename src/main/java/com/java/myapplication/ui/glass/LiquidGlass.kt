/*
 * Supplies the shared look of glass buttons: fill, border and shadow values that depend on the
 * theme, a press highlight that draws a radial glow at the touch point, and a scale transform
 * driven by the same press progress. The highlight's drawing and gesture modifiers share its
 * position and progress state, so both must go on the same element, and the transform must be
 * given that same InteractiveHighlight instance.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.java.myapplication.ui.theme.isAppDarkTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 液态玻璃按钮的填充色（半透明）。 */
fun buttonFill(dark: Boolean): Color =
    if (dark) Color(0xFF2C2C30).copy(alpha = 0.88f) else Color.White.copy(alpha = 0.9f)

/** 液态玻璃按钮的细描边色。 */
fun buttonBorder(dark: Boolean): Color =
    if (dark) Color.White.copy(alpha = 0.14f) else Color.Black.copy(alpha = 0.08f)

/** 玻璃按钮的柔和投影；深色主题下更淡。 */
fun Modifier.liquidElevation(shape: Shape, dark: Boolean): Modifier = shadow(
    elevation = if (dark) 2.dp else 6.dp,
    shape = shape,
    clip = false,
    ambientColor = Color.Black.copy(alpha = if (dark) 0.3f else 0.12f),
    spotColor = Color.Black.copy(alpha = if (dark) 0.3f else 0.12f),
)

/**
 * 按压高光：按下时在触点处绘制一团径向光，松手淡出。[modifier] 负责绘制，[gestureModifier]
 * 只观察指针、不消费，所以同一元素上的 clickable 照常响应。
 */
class InteractiveHighlight(private val scope: CoroutineScope) {
    private val progress = Animatable(0f)
    // Stays Unspecified until the first press, so no glow is drawn before there is a touch point.
    private var position by mutableStateOf(Offset.Unspecified)

    /** 按压进度 0..1 */
    val pressProgress: Float get() = progress.value

    val modifier: Modifier = Modifier.drawWithContent {
        drawContent()
        // The glow's alpha scales with progress. For example, at p = 0.5 the center is 14 percent
        // white, fading to transparent at 70 percent of the element's larger side.
        val p = progress.value
        if (p > 0f && position.isSpecified) {
            // BlendMode.Plus adds the glow to the colors already drawn, brightening them instead
            // of covering them.
            drawRect(
                Brush.radialGradient(
                    listOf(Color.White.copy(alpha = 0.28f * p), Color.Transparent),
                    center = position,
                    radius = size.maxDimension * 0.7f,
                ),
                blendMode = BlendMode.Plus,
            )
        }
    }

    val gestureModifier: Modifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            // Setting requireUnconsumed = false lets the highlight react even when another handler
            // on the element has already taken the press.
            val down = awaitFirstDown(requireUnconsumed = false)
            position = down.position
            scope.launch { progress.animateTo(1f, spring(dampingRatio = 0.8f, stiffness = 600f)) }
            // The loop follows the first finger while any pointer stays pressed, so a press with
            // several fingers keeps the glow until all of them lift.
            do {
                val event = awaitPointerEvent()
                event.changes.firstOrNull { it.id == down.id }?.let { position = it.position }
            } while (event.changes.any { it.pressed })
            // Fades out over 250ms. Starting a new animateTo cancels the one running on the same
            // Animatable, so a quick second press restarts the glow cleanly.
            scope.launch { progress.animateTo(0f, tween(250)) }
        }
    }
}

@Composable
fun rememberLiquidHighlight(): InteractiveHighlight {
    val scope = rememberCoroutineScope()
    // Keyed on scope, so the highlight is rebuilt only when the composition's coroutine scope
    // changes.
    return remember(scope) { InteractiveHighlight(scope) }
}

/** 按下时轻微放大，跟随 [highlight] 的按压进度。 */
fun Modifier.liquidPressTransform(highlight: InteractiveHighlight): Modifier = graphicsLayer {
    // A full press gives a scale of 1.04, a 4 percent growth. graphicsLayer scaling leaves the
    // layout size unchanged, so neighboring elements do not move.
    val s = 1f + 0.04f * highlight.pressProgress
    scaleX = s
    scaleY = s
}

/** 液态玻璃按钮：填充 [tint]、可选描边 [border]，按压高光与形变；禁用时不响应点击。 */
@Composable
fun LiquidButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = buttonFill(isAppDarkTheme()),
    border: Color = Color.Transparent,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(50),
    height: Dp = 44.dp,
    horizontalPadding: Dp = 16.dp,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    content: @Composable RowScope.() -> Unit,
) {
    val highlight = rememberLiquidHighlight()
    // The transform comes first, so fill, border and glow scale together. Clip precedes background
    // so the fill follows the shape. Height and padding come last, so the touch area includes the
    // padding.
    Row(
        modifier
            .liquidPressTransform(highlight)
            .clip(shape)
            .background(tint)
            .border(0.6.dp, border, shape)
            .clickable(enabled = enabled, interactionSource = null, indication = null, onClick = onClick)
            .then(highlight.modifier)
            .then(highlight.gestureModifier)
            .height(height)
            .padding(horizontal = horizontalPadding),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
