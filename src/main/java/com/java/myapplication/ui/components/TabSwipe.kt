/*
 * Turns a horizontal drag into a tab switch: deltas are summed over one gesture, and on release a
 * leftward total of at least 56 dp calls onNext while a rightward one calls onPrevious. The
 * callbacks are read through updated state, so the remembered handler keeps calling the newest
 * lambdas across recompositions.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * 横向滑动超过阈值时切换到上一个 / 下一个 Tab。
 */
@Composable
fun Modifier.tabSwipeSwitch(
    onPrevious: () -> Unit,
    onNext: () -> Unit,
): Modifier {
    // Wrapping the callbacks keeps the gesture handler from being rebuilt whenever a caller passes
    // new lambdas.
    val prevState = rememberUpdatedState(onPrevious)
    val nextState = rememberUpdatedState(onNext)
    val prev by prevState
    val next by nextState
    val density = LocalDensity.current
    // At density 2.0, 56 dp is 112 px.
    val thresholdPx = with(density) { 56.dp.toPx() }

    val gestureHandler =
        remember(thresholdPx, nextState, prevState) {
            PointerInputEventHandler {
                // The total is reset on start, end and cancel, so one gesture never carries over
                // into the next.
                var total = 0f
                detectHorizontalDragGestures(
                    onDragStart = { total = 0f },
                    onDragEnd = {
                        // 向左滑切到下一个，向右滑切到上一个
                        when {
                            // With a 112 px threshold, a total of -130 calls next(), +120 calls
                            // prev(), and -80 does nothing.
                            total <= -thresholdPx -> next()
                            total >= thresholdPx -> prev()
                        }
                        total = 0f
                    },
                    onDragCancel = { total = 0f },
                    onHorizontalDrag = { _, dragAmount ->
                        total += dragAmount
                    },
                )
            }
        }

    return pointerInput(Unit, gestureHandler)
}
