/*
 * Places a header over full-screen content and blurs the content that lies behind it. Content is
 * recorded into a layer backdrop, and the header draws that layer with a 20dp blur under a 72
 * percent background tint. The header's measured height is passed back to content as a Dp inset.
 */
package com.java.myapplication.ui.glass

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur

/**
 * 磨砂顶栏布局：[header] 浮在内容之上，背后是内容的模糊；[content] 铺满全屏，收到顶栏高度作为
 * 顶部留白，滚动时内容从顶栏下方透出。
 */
@Composable
fun FrostedHeaderLayout(
    modifier: Modifier = Modifier,
    header: @Composable ColumnScope.() -> Unit,
    content: @Composable (topInset: Dp) -> Unit,
) {
    val background = MaterialTheme.colorScheme.background
    // The layer paints the theme background first, so the blur has an opaque base wherever the
    // content is transparent.
    val backdrop = rememberLayerBackdrop {
        drawRect(background)
        drawContent()
    }
    // This starts at 0, so on the first frame content gets no inset. onSizeChanged then stores the
    // real height, which recomposes content with the correct inset.
    var headerHeight by remember { mutableIntStateOf(0) }
    val topInset = with(LocalDensity.current) { headerHeight.toDp() }
    Box(modifier) {
        Box(Modifier.fillMaxSize().layerBackdrop(backdrop)) { content(topInset) }
        Column(
            Modifier
                .fillMaxWidth()
                .onSizeChanged { headerHeight = it.height }
                .drawBackdrop(
                    backdrop = backdrop,
                    shape = { RectangleShape },
                    effects = { blur(20.dp.toPx()) },
                    onDrawSurface = { drawRect(background.copy(alpha = 0.72f)) },
                ),
            content = header,
        )
    }
}
