/*
 * Shows one short message at a time as an animated pill near the bottom of the screen. Callers
 * write text into the shared HuzaiToast object, and HuzaiToastHost reads it. Each new ticket
 * starts a timed effect that makes the pill visible, holds it, hides it, then clears the message,
 * while scale and alpha animate from the visible flag.
 */
package com.java.myapplication.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.glass.liquidElevation
import com.java.myapplication.ui.theme.isAppDarkTheme
import kotlinx.coroutines.delay

object HuzaiToast {
    var message by mutableStateOf<String?>(null)
        private set
    /**
     * Bumped on every show, so a repeated identical message still restarts the host's effect; 0
     * means nothing has been shown yet.
     */
    var ticket by mutableIntStateOf(0)
        private set

    fun show(msg: String) {
        // Blank text is ignored, and any toast already showing is left as it is.
        if (msg.isBlank()) return
        message = msg
        ticket += 1
    }

    /**
     * Resets only the message; ticket keeps counting, so the next show still produces a new key.
     */
    internal fun clear() {
        message = null
    }
    /**
     * From show to clear, a toast lasts 1800 + 260 = 2060 ms.
     */
    const val DURATION_MS = 1800L
    const val EXIT_MS = 260L
}

@Composable
fun HuzaiToastHost() {
    val msg = HuzaiToast.message
    val ticket = HuzaiToast.ticket
    var visible by remember { mutableStateOf(false) }

    // Each new ticket shows the toast, holds it, then fades it out before clearing.
    LaunchedEffect(ticket) {
        // If show is called again mid-run, the changed key cancels this coroutine and starts a new
        // one, so the old clear never runs.
        if (ticket == 0 || msg == null) return@LaunchedEffect
        visible = true
        delay(HuzaiToast.DURATION_MS)
        visible = false
        delay(HuzaiToast.EXIT_MS)
        HuzaiToast.clear()
    }

    // After clear, nothing is drawn; the fade to 0 has already ended, since EXIT_MS (260) exceeds
    // the 180 ms tween.
    if (msg == null) return

    val dark = isAppDarkTheme()
    val fill = buttonFill(dark)
    val textColor = if (dark) Color.White else Color(0xFF1A1A1A)
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0.86f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "toastScale"
    )
    val fade by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(180),
        label = "toastAlpha"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, end = 24.dp, bottom = 180.dp)
            .graphicsLayer {
                // Pivots at bottom center, so the pill grows from its bottom edge as scale springs
                // from 0.86 to 1.
                transformOrigin = TransformOrigin(0.5f, 1f)
                scaleX = scale
                scaleY = scale
                alpha = fade
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        Text(
            text = msg,
            modifier = Modifier
                .liquidElevation(RoundedCornerShape(50), dark)
                .clip(RoundedCornerShape(50))
                .background(fill)
                .border(0.6.dp, buttonBorder(dark), RoundedCornerShape(50))
                .padding(horizontal = 16.dp, vertical = 9.dp),
            color = textColor,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
