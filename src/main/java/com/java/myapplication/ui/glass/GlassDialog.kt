/*
 * Shows a modal frosted-glass card over a shared backdrop, plus a pill button and a two-button
 * alert built on that card. LiquidGlassCard owns all the animation state. Two effects run together
 * on entry to pop the panel in and fade the scrim in. A close callback, which it passes down into
 * its content, flips a closing flag. That flag plays the exit animations in sequence and only then
 * calls onDismiss. LiquidGlassDialog puts text and two LiquidGlassButtons inside the card and
 * routes both buttons through that close callback.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.theme.isAppDarkTheme
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.colorControls
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.highlight.Highlight
import com.kyant.shapes.Capsule
import com.kyant.shapes.RoundedRectangle

/**
 * The shared liquid glass card: tinted scrim + frosted/refractive panel with a spring pop‑in over the
 * given [backdrop]. [content] receives a `onClose` callback that, when [dismissible], fades the card out
 * and then invokes [onDismiss].
 */
@Composable
fun LiquidGlassCard(
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
    zIndex: Float = 1100f,
    onDismiss: () -> Unit,
    dismissible: Boolean = true,
    content: @Composable ColumnScope.(onClose: () -> Unit) -> Unit,
) {
    val isLight = !isAppDarkTheme()
    // The panel fill is drawn over the blurred backdrop at half alpha. It is a near-white wash in
    // light theme and a near-black wash in dark theme.
    val panelTint = if (isLight) Color(0xFFFAFAFA).copy(alpha = 0.5f) else Color(0xFF121212).copy(alpha = 0.5f)
    val scrimColor = if (isLight) Color(0xFF29293A).copy(alpha = 0.23f) else Color(0xFF121212).copy(alpha = 0.56f)

    // popProgress drives the panel's scale and alpha. fade drives only the scrim, so the two can
    // use different curves.
    val popProgress = remember { Animatable(0f) }
    val fade = remember { Animatable(0f) }
    var closing by remember { mutableStateOf(false) }
    // A damping ratio of 0.5 is underdamped, so popProgress overshoots past 1 before it settles.
    // This gives the visible bounce in scale.
    LaunchedEffect(Unit) { popProgress.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1500f)) }
    LaunchedEffect(Unit) { fade.animateTo(1f, tween(180)) }
    // The effect is keyed on closing, so it restarts when the flag turns true. The exit steps run
    // one after another, roughly 150 ms each, and onDismiss fires only after both finish. If the
    // card leaves composition first, the coroutine is cancelled and onDismiss is not reached.
    LaunchedEffect(closing) {
        if (closing) {
            popProgress.animateTo(0f, tween(150))
            fade.animateTo(0f, tween(150))
            onDismiss()
        }
    }
    // The guard makes repeated taps during the exit animation no-ops. When dismissible is false,
    // close never does anything, so neither the scrim nor the content can end the card through it.
    val close: () -> Unit = { if (!closing && dismissible) closing = true }

    val dismissInteraction = remember { MutableInteractionSource() }
    // The card fills its parent and takes a high default zIndex, so its scrim covers sibling
    // content drawn below that index.
    Box(modifier.fillMaxSize().zIndex(zIndex)) {
        // Tinted scrim; tapping it closes the card.
        Box(
            Modifier.matchParentSize()
                .graphicsLayer { alpha = fade.value }
                .background(scrimColor)
                .clickable(interactionSource = dismissInteraction, indication = null, onClick = close)
        )
        // padding comes before widthIn. The panel therefore keeps 40 dp side margins and is capped
        // at 400 dp wide inside them.
        Column(
            Modifier.align(Alignment.Center)
                .padding(horizontal = 40.dp, vertical = 24.dp)
                .graphicsLayer {
                    // Scale maps p=0 to 0.9 and p=1 to 1.0. During the spring overshoot, for
                    // example p=1.05, scale reaches 1.005 while alpha is clamped to 1.
                    val p = popProgress.value
                    scaleX = 0.9f + p * 0.1f
                    scaleY = 0.9f + p * 0.1f
                    alpha = p.coerceIn(0f, 1f)
                }
                .widthIn(max = 400.dp)
                .drawBackdrop(
                    backdrop = backdrop,
                    shape = { RoundedRectangle(48.dp) },
                    effects = {
                        colorControls(brightness = if (isLight) 0.2f else 0f, saturation = 1.5f)
                        blur(16.dp.toPx())
                        lens(24.dp.toPx(), 48.dp.toPx(), true)
                    },
                    highlight = { Highlight.Plain },
                    onDrawSurface = { drawRect(panelTint) },
                )
                .fillMaxWidth()
                .tapGuard(),
        ) { content(close) }
    }
}

/** A pill button with a liquid refractive/specular highlight and a neutral-or-primary fill. */
@Composable
fun LiquidGlassButton(
    text: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    contentColor: androidx.compose.ui.graphics.Color =
        if (isAppDarkTheme()) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color.Black,
    onClick: () -> Unit,
) {
    val isLight = !isAppDarkTheme()
    // The neutral fill is the theme's onSurface colour at low alpha. Primary buttons use the solid
    // primary colour instead.
    val baseFill = MaterialTheme.colorScheme.onSurface.copy(alpha = if (isLight) 0.12f else 0.16f)
    val highlight = rememberLiquidHighlight()
    // clip comes before background, so the fill takes the capsule shape. The 48 dp height and 16
    // dp padding apply inside the clipped area.
    val buttonModifier = modifier
        .liquidPressTransform(highlight)
        .clip(Capsule())
        .background(if (primary) MaterialTheme.colorScheme.primary else baseFill)
        .clickable(interactionSource = null, indication = null, onClick = onClick)
        .then(highlight.modifier)
        .then(highlight.gestureModifier)
        .height(48.dp)
        .padding(horizontal = 16.dp)
    Row(buttonModifier, horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
        // Primary buttons ignore contentColor and use onPrimary so the label contrasts with the
        // primary fill.
        val labelColor = if (primary) MaterialTheme.colorScheme.onPrimary else contentColor
        BasicText(text, style = TextStyle(color = labelColor, fontSize = 16.sp, fontWeight = if (primary) FontWeight.Medium else FontWeight.Normal))
    }
}

/** Liquid glass alert dialog with a title, a message and dismiss/confirm buttons. */
@Composable
fun LiquidGlassDialog(
    backdrop: Backdrop,
    title: String,
    message: String,
    confirmLabel: String,
    cancelLabel: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    zIndex: Float = 1100f,
) {
    val isLight = !isAppDarkTheme()
    // textColor is passed only to the cancel button. The confirm button is primary and takes its
    // label colour from the theme.
    val textColor = if (isLight) androidx.compose.ui.graphics.Color.Black else androidx.compose.ui.graphics.Color.White
    // onCancel becomes the card's onDismiss. With dismissible left at its default, a scrim tap
    // also plays the exit animation and then calls onCancel.
    LiquidGlassCard(backdrop, modifier, zIndex, onCancel) { close ->
        BasicText(title, Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp), style = TextStyle(color = textColor, fontSize = 24.sp, fontWeight = FontWeight.Medium))
        // In dark theme the message is drawn in its own layer with Plus blending, so its colour
        // adds to the glass beneath it. maxLines truncates messages longer than five lines.
        BasicText(
            message,
            Modifier.then(if (isLight) Modifier else Modifier.graphicsLayer(blendMode = BlendMode.Plus))
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 12.dp),
            style = TextStyle(color = textColor.copy(alpha = 0.68f), fontSize = 15.sp),
            maxLines = 5,
        )
        // Both buttons get weight 1f, so they split the row width equally after the 16 dp gap.
        Row(Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Cancel goes through close rather than onCancel, so the fade-out plays first.
            LiquidGlassButton(text = cancelLabel, primary = false, modifier = Modifier.weight(1f), contentColor = textColor, onClick = close)
            // onConfirm runs first, before the fade-out begins. close then still ends in
            // onCancel, so both buttons end in onCancel.
            LiquidGlassButton(text = confirmLabel, primary = true, modifier = Modifier.weight(1f), onClick = { onConfirm(); close() })
        }
    }
}
