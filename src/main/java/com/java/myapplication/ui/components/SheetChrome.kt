/*
 * Builds the chrome for a bottom sheet: a grabber bar, a title row with a round glass close
 * button, and a top-corner shape whose radius follows the device's physical screen corners. The
 * screen radius is read from the root window insets on Android 12 and later, taken as the largest
 * of the four corners, and falls back to 20 dp when none is reported. sheetCornerInset turns that
 * radius into the horizontal room the corner arc takes at a given depth, which the title row uses
 * as side padding.
 */
package com.java.myapplication.ui.components

import android.os.Build
import android.view.RoundedCorner
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.glass.liquidElevation
import com.java.myapplication.ui.glass.liquidPressTransform
import com.java.myapplication.ui.glass.rememberLiquidHighlight
import com.java.myapplication.ui.theme.isAppDarkTheme
import kotlin.math.sqrt

/**
 * Used whenever no positive screen corner radius can be read, such as before API 31 or while
 * insets are still detached.
 */
private val DefaultSheetCorner = 20.dp

@Composable
fun SheetGrabber() {
    // The 999 dp radius is far more than half the 5 dp height, so the bar is drawn as a pill.
    Box(
        modifier = Modifier
            .width(40.dp)
            .height(5.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.28f))
    )
}

@Composable
fun SheetTopBar(
    title: String,
    onBack: () -> Unit,
) {
    // The padding below takes the larger of this inset and the fixed 16 or 12 dp, so the corner
    // curve only matters where it would cut in further.
    val closeSideInset = rememberSheetSideInset(depth = 25.dp)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            SheetGrabber()
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = maxOf(16.dp, closeSideInset), top = 10.dp, end = maxOf(12.dp, closeSideInset), bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            GlassCloseButton(
                onClick = onBack,
            )
        }
    }
}

@Composable
fun GlassCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dark = isAppDarkTheme()
    val liquidHighlight = rememberLiquidHighlight()
    // The argument is a percentage, so each corner is half the side and the 30 dp box becomes a
    // circle.
    val shape = RoundedCornerShape(50)
    // Background, border and clickable come after clip, so fill and outline follow the circle.
    Box(
        modifier = modifier
            .size(30.dp)
            .liquidPressTransform(liquidHighlight)
            .liquidElevation(
                shape = shape,
                dark = dark,
            )
            .clip(shape)
            .background(buttonFill(dark))
            .border(0.6.dp, buttonBorder(dark), shape)
            .clickable(
                interactionSource = null,
                indication = null,
                role = Role.Button,
                onClick = { onClick() },
            )
            .then(liquidHighlight.modifier)
            .then(liquidHighlight.gestureModifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = HupuIcons.close,
            contentDescription = "关闭",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
        )
    }
}

@Composable
fun rememberScreenCornerRadius(): Dp {
    val view = LocalView.current
    val density = LocalDensity.current
    // Keyed on the view, so a different view starts over; the first read happens during
    // composition.
    val cornerPx = remember(view) { mutableFloatStateOf(readScreenCornerPx(view)) }
    LaunchedEffect(view) {
        // Insets may not be attached yet; retry once after the next frame.
        if (cornerPx.floatValue <= 0f) {
            // Waits for one frame and reads once more; if the radius is still 0, the fallback
            // stays in use.
            withFrameNanos { }
            cornerPx.floatValue = readScreenCornerPx(view)
        }
    }
    return with(density) {
        // The comparison happens in pixels. For example, 120 px at density 3 gives 40 dp, while no
        // radius gives 20 dp.
        val fallback = DefaultSheetCorner.toPx()
        (if (cornerPx.floatValue > 0f) cornerPx.floatValue else fallback).toDp()
    }
}

@Composable
fun sheetTopCornerShape(): Shape {
    val radius = rememberScreenCornerRadius()
    // The shape is rebuilt only when the radius changes.
    return remember(radius) {
        RoundedCornerShape(topStart = radius, topEnd = radius)
    }
}

// Horizontal distance the rounded corner cuts into the edge at the given depth, plus extra spacing.
fun sheetCornerInset(radius: Dp, depth: Dp, extra: Dp = 6.dp): Dp {
    // At or below the arc's depth the edge is straight, so no inset is needed.
    if (radius <= 0.dp || depth >= radius) return 0.dp
    val cornerRadius = radius.value
    val offset = cornerRadius - depth.value
    // Uses the circle equation. For radius 40 and depth 25: the offset is 15, sqrt(1600 − 225) ≈
    // 37.08, and the inset is 40 − 37.08 + 6 ≈ 8.92 dp.
    val inset = cornerRadius - sqrt((cornerRadius * cornerRadius - offset * offset).coerceAtLeast(0f)) + extra.value
    return inset.dp
}

@Composable
fun rememberSheetSideInset(depth: Dp): Dp {
    val radius = rememberScreenCornerRadius()
    // Recomputed only when the radius or depth changes.
    return remember(radius, depth) { sheetCornerInset(radius, depth) }
}

private fun readScreenCornerPx(view: View): Float {
    // RoundedCorner lookups on window insets exist only from API 31.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return 0f
    val insets = view.rootWindowInsets ?: return 0f
    // Takes the largest radius. A missing corner, or any exception from the lookup, counts as 0.
    return listOf(
        RoundedCorner.POSITION_TOP_LEFT,
        RoundedCorner.POSITION_TOP_RIGHT,
        RoundedCorner.POSITION_BOTTOM_LEFT,
        RoundedCorner.POSITION_BOTTOM_RIGHT,
    ).maxOfOrNull { position ->
        runCatching { insets.getRoundedCorner(position) }.getOrNull()?.radius?.toFloat() ?: 0f
    } ?: 0f
}
